package com.pridalio.android.gamebase.auth.request;

public final class TokenLoginRequest extends AuthRequest {
    public TokenLoginRequest(String providerName, String accessToken) {
        // The same token is used for the header and for tokenInfo, where it must be non-empty.
        super("tokenLogin", accessToken);

        putPayload("tokenInfo", newPayloadTokenInfo(providerName, accessToken));
        putPayload("member", newPayloadMember());
    }
}
