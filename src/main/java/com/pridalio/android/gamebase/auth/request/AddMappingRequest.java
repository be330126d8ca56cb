/*
 * Builds the gateway request that links another identity-provider account to an existing member.
 * The member ID and a forcing flag are sent as parameters. The provider and device details are
 * sent as payload sections built by the AuthRequest helpers.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.constant.AuthAPIID;

public final class AddMappingRequest extends AuthRequest {

    public AddMappingRequest(String memberId, String accessToken,
                             boolean isForcingMapping,
                             AuthProviderConfiguration authProviderConfiguration,
                             AuthProviderCredential authProviderCredential) {
        super(AuthAPIID.ADD_MAPPING, accessToken);

        // The member ID is checked under the name userId before any parameter or payload is added.
        Validate.notNullOrEmpty(memberId, "userId");

        putParameter("userId", memberId);
        putParameter("forcing", isForcingMapping);
        putPayload("idPInfo", newPayloadIdpInfo(authProviderConfiguration, authProviderCredential));
        putPayload("member", newPayloadMember());
    }


}
