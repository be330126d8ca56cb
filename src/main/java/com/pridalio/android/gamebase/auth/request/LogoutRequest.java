/*
 * Builds the logout request for a signed-in member.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.constant.AuthAPIID;

public final class LogoutRequest extends AuthRequest {
    public LogoutRequest(String userId, String accessToken) {
        super(AuthAPIID.LOGOUT, accessToken);

        Validate.notNullOrEmpty(userId, "userId");
        // The token is checked here and sent twice: as the header set by AuthRequest and as the
        // accessToken parameter.
        Validate.notNullOrEmpty(accessToken, "accessToken");

        putParameter("userId", userId);
        putParameter("accessToken", accessToken);
    }
}
