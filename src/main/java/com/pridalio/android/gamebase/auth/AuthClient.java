/*
 * Static helpers that turn each account operation (IdP login, token login, adding or removing a
 * mapping, logout, withdrawal, issuing a transfer key and transfer-key login) into a typed
 * WebSocketRequest and submit it through the GamebaseWebSocket singleton. Each method follows the
 * same order: log the call, validate the required arguments, build the request object, then hand
 * it and the optional callback to the socket. The class keeps no state besides its log tag, so the
 * methods can be called in any order. Results arrive only through the callback.
 */
package com.pridalio.android.gamebase.auth;

import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.request.AddMappingRequest;
import com.pridalio.android.gamebase.auth.request.IdpLoginRequest;
import com.pridalio.android.gamebase.auth.request.IssueTransferKeyRequest;
import com.pridalio.android.gamebase.auth.request.LogoutRequest;
import com.pridalio.android.gamebase.auth.request.RemoveMappingRequest;
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest;
import com.pridalio.android.gamebase.auth.request.TransferKeyWithIdPLoginRequest;
import com.pridalio.android.gamebase.auth.request.WithdrawRequest;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;

public class AuthClient {
    /**
     * Resolved from the class's simple name, so log lines are tagged "AuthClient".
     */
    private static final String TAG = AuthClient.class.getSimpleName();

    public static void requestIdpLogin(AuthProviderConfiguration providerConfiguration, AuthProviderCredential providerCredential, @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestIdpLogin()");

        // Both provider objects are validated before any request object is created or sent.
        Validate.notNull(providerConfiguration, "providerConfiguration");
        Validate.notNull(providerCredential, "providerCredential");

        WebSocketRequest webSocketRequest = new IdpLoginRequest(providerConfiguration, providerCredential);
        // The callback is passed through unchanged and may be null; what the socket does with a
        // null callback is decided inside GamebaseWebSocket.
        GamebaseWebSocket.getInstance().request(webSocketRequest, callback);
    }

    /**
     * Both strings must be non-null and non-empty; an empty access token is rejected here rather
     * than being sent to the server.
     */
    public static void requestTokenLogin(String providerName, String accessToken, @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestTokenLogin()");

        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        WebSocketRequest webSocketRequest = new TokenLoginRequest(providerName, accessToken);
        GamebaseWebSocket.getInstance().request(webSocketRequest, callback);
    }

    /**
     * Only userId and the two provider objects are validated; accessToken and the force flag go to
     * AddMappingRequest exactly as given.
     */
    public static void requestAddMapping(String userId,
                                         String accessToken,
                                         boolean force,
                                         AuthProviderConfiguration providerConfiguration,
                                         AuthProviderCredential providerCredential,
                                         @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestAddMapping()");

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNull(providerConfiguration, "providerConfiguration");
        Validate.notNull(providerCredential, "providerCredential");

        WebSocketRequest webSocketRequest = new AddMappingRequest(userId, accessToken, force, providerConfiguration, providerCredential);
        GamebaseWebSocket.getInstance().request(webSocketRequest, callback);
    }

    /**
     * All three strings are required to be non-null and non-empty before the request is built.
     */
    public static void requestRemoveMapping(String providerName, String userId, String accessToken, @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestRemoveMapping()");

        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        WebSocketRequest webSocketRequest = new RemoveMappingRequest(providerName, userId, accessToken);
        GamebaseWebSocket.getInstance().request(webSocketRequest, callback);
    }

    public static void requestLogout(String userId, String accessToken, @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestLogout()");

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");


        WebSocketRequest webSocketRequest = new LogoutRequest(userId, accessToken);
        GamebaseWebSocket.getInstance().request(webSocketRequest, callback);
    }

    /**
     * Only userId is validated here, so accessToken reaches WithdrawRequest as given, including
     * null or empty.
     */
    public static void requestWithdraw(String userId, String accessToken, @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestWithdraw()");

        Validate.notNullOrEmpty(userId, "userId");

        WebSocketRequest webSocketRequest = new WithdrawRequest(userId, accessToken);
        GamebaseWebSocket.getInstance().request(webSocketRequest, callback);
    }

    /**
     * The duration is not range-checked, so zero or negative values are passed to
     * IssueTransferKeyRequest unchanged.
     */
    public static void requestIssueTransferKey(long duration, String userId, String accessToken, @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestIssueTransferKey()");

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        WebSocketRequest webSocketRequest = new IssueTransferKeyRequest(duration, userId, accessToken);
        GamebaseWebSocket.getInstance().request(webSocketRequest, callback);
    }

    /**
     * Only the provider objects are validated; transferKey and accessToken are forwarded to
     * TransferKeyWithIdPLoginRequest as given.
     */
    public static void requestTransferKeyWithIdPLogin(String transferKey,
                                                      String accessToken,
                                                      AuthProviderConfiguration providerConfiguration,
                                                      AuthProviderCredential providerCredential,
                                                      @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestIssueTransferKey()");

        Validate.notNull(providerConfiguration, "providerConfiguration");
        Validate.notNull(providerCredential, "providerCredential");

        WebSocketRequest webSocketRequest = new TransferKeyWithIdPLoginRequest(transferKey, accessToken, providerConfiguration, providerCredential);
        GamebaseWebSocket.getInstance().request(webSocketRequest, callback);
    }
}
