/*
 * Builds the request that unlinks one identity provider from a member, identified by provider code
 * and member ID.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.constant.AuthAPIID;

public final class RemoveMappingRequest extends AuthRequest {

    public RemoveMappingRequest(String providerName, String userId, String accessToken) {
        super(AuthAPIID.REMOVE_MAPPING, accessToken);

        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(userId, "userId");
        // All three values are checked before any parameter is set. The token goes both in the
        // header and in the accessToken parameter.
        Validate.notNullOrEmpty(accessToken, "accessToken");

        putParameter("idPCode", providerName);
        putParameter("userId", userId);
        putParameter("accessToken", accessToken);
    }
}
