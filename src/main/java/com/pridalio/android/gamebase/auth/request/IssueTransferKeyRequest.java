/*
 * Builds the request that asks the gateway to issue a transfer key for a member. It sends the
 * member ID and the requested lifetime as parameters, with the session token going in the header
 * when it is non-empty.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.constant.AuthAPIID;

/**
 * Issue a TransferKey for the given user.
 */
public class IssueTransferKeyRequest extends AuthRequest {
    public IssueTransferKeyRequest(long transferKeyLifeTime, String memberId, String accessToken) {
        super(AuthAPIID.ISSUE_TRANSFER_KEY, accessToken);

        Validate.notNullOrEmpty(memberId, "userId");

        putParameter("userId", memberId);
        putParameter("expiresIn", transferKeyLifeTime);
    }
}
