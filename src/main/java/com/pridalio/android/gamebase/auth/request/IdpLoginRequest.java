/*
 * Builds the gateway login request for an identity-provider sign-in that has no existing session.
 * Passing a null token means no token header is sent, and the body carries the provider info and
 * device member info.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.constant.AuthAPIID;

public final class IdpLoginRequest extends AuthRequest {

    public IdpLoginRequest(AuthProviderConfiguration configuration, AuthProviderCredential credential) {
        super(AuthAPIID.IDP_LOGIN, null);

        putPayload("idPInfo", newPayloadIdpInfo(configuration, credential));
        putPayload("member", newPayloadMember());
    }
}
