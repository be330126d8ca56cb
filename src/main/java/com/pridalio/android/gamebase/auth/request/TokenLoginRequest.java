/*
 * Builds a login request from a provider name and a previously issued token. The same token is
 * sent in the header and inside the tokenInfo payload, whose builder checks both values.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.constant.AuthAPIID;
public final class TokenLoginRequest extends AuthRequest {
    public TokenLoginRequest(String providerName, String accessToken) {
        super(AuthAPIID.TOKEN_LOGIN, accessToken);

        putPayload("tokenInfo", newPayloadTokenInfo(providerName, accessToken));
        putPayload("member", newPayloadMember());
    }
}
