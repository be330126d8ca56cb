/*
 * Builds the login request that pairs a transfer key with an identity-provider sign-in. It sends
 * the key as a parameter alongside the provider and device payloads.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.constant.AuthAPIID;

/**
 * Log in with an IdP account and the TransferKey.
 */
public class TransferKeyWithIdPLoginRequest extends AuthRequest {
    public TransferKeyWithIdPLoginRequest(String transferKey, String accessToken, AuthProviderConfiguration configuration, AuthProviderCredential credential) {
        super(AuthAPIID.TRANSFER_KEY_WITH_IDP_LOGIN, accessToken);

        // The key is passed through as given. Among this request's inputs, only the provider name
        // and client ID are checked, inside the idPInfo builder.
        putParameter("transferKey", transferKey);
        putPayload("idPInfo", newPayloadIdpInfo(configuration, credential));
        putPayload("member", newPayloadMember());
    }
}
