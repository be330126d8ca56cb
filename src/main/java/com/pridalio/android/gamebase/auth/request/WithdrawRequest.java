/*
 * Builds the request that withdraws a member account. Only the member ID is checked here, and the
 * token, when non-empty, travels in the header alone.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.constant.AuthAPIID;

public final class WithdrawRequest extends AuthRequest {

    public WithdrawRequest(String userId, String accessToken) {
        super(AuthAPIID.WITHDRAW, accessToken);

        Validate.notNullOrEmpty(userId, "userId");

        putParameter("userId", userId);
    }
}
