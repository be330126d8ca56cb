/*
 * Shared base for the Gamebase gateway auth requests. Each subclass passes its API ID and an
 * optional access token here, then fills in parameters and payload sections using the static
 * builders below. The constructor takes the server API version and app ID from GamebaseSystemInfo
 * and fixes the product ID and retry count, so subclasses only choose the API and its body. Every
 * builder returns a new HashMap on each call, so no payload map is shared between requests.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Gamebase server auth api request.
 */
class AuthRequest extends WebSocketRequest {
    private static final String TAG = AuthRequest.class.getSimpleName();
    /**
     * Retry count handed to WebSocketRequest for every auth request built on this class.
     */
    private static final int AUTH_REQUEST_RETRY_COUNT = 10;
    private static final String AUTH_PRODUCT_ID = "gateway";

    AuthRequest(String apiId, String accessToken) {
        super(AUTH_PRODUCT_ID, apiId, GamebaseSystemInfo.getInstance().getServerApiVersion(), GamebaseSystemInfo.getInstance().getAppId(), AUTH_REQUEST_RETRY_COUNT);

        // Access token
        if (!TextUtils.isEmpty(accessToken)) {
            putHeader("X-TCGB-Access-Token", accessToken);
        }
    }

    /**
     * Reads one string from the console-auth JSON object stored as an extra on the provider
     * configuration. It returns null when the key is absent or when reading fails, for example
     * when the extra is missing (a null object) or is not a JSONObject. Any such failure is caught
     * and only logged at debug level.
     */
    private static String getProviderConfigurationConsoleAuth(String key, AuthProviderConfiguration configuration) {
        String consoleAuth = null;

        try {
            JSONObject jsonObject = (JSONObject) configuration.getExtra(AuthProviderConfiguration.EXTRA_CONSOLE_AUTH);

            if (jsonObject.has(key)) {
                consoleAuth = jsonObject.getString(key);
            }
        } catch (Exception e) {
            Logger.d(TAG, "An error occupied to parse console's info");
        }

        return consoleAuth;
    }

    /**
     * Create payload map object for idpInfo.
     *
     * @return payload map object
     */
    static Map<String, Object> newPayloadIdpInfo(@NonNull AuthProviderConfiguration configuration,
                                                 @NonNull AuthProviderCredential credential) {
        // Client ID and secret come from the console-auth extra, while the tokens and
        // authorization code come from the credential. A null clientId here, from a missing or
        // unreadable extra, reaches the check just below.
        String providerName = configuration.getProviderName();
        String clientId = getProviderConfigurationConsoleAuth(AuthProviderConfiguration.EXTRA_CONSOLE_AUTH_CLEINT_ID, configuration);
        String clientSecret = getProviderConfigurationConsoleAuth(AuthProviderConfiguration.EXTRA_CONSOLE_AUTH_CLEINT_SECRET, configuration);
        String accessToken = credential.getAccessToken();
        String accessTokenSecret = credential.getAccessTokenSecret();
        String authorizationCode = credential.getAuthorizationCode();

        // Only the provider name and client ID are checked. The secret, tokens and code are
        // optional and are left out of the map when null or empty, rather than sent as blank
        // values.
        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(clientId, "clientId");

        Map<String, Object> payload = new HashMap<>();
        {
            payload.put("idPCode", providerName);
            payload.put("clientId", clientId);
            // For example, a credential holding only an authorization code and no client secret
            // yields a map with exactly idPCode, clientId and authorizationCode.
            if (!TextUtils.isEmpty(clientSecret)) {
                payload.put("clientSecret", clientSecret);
            }
            if (!TextUtils.isEmpty(accessToken)) {
                payload.put("accessToken", accessToken);
            }
            if (!TextUtils.isEmpty(accessTokenSecret)) {
                payload.put("accessTokenSecret", accessTokenSecret);
            }
            if (!TextUtils.isEmpty(authorizationCode)) {
                payload.put("authorizationCode", authorizationCode);
            }
        }
        return payload;
    }

    /**
     * Create payload map object for tokenInfo.
     *
     * @param providerName Authentication provider name.
     * @param accessToken  Access token.
     * @return payload map object
     */
    static Map<String, Object> newPayloadTokenInfo(@NonNull String providerName,
                                                   @NonNull String accessToken) {
        // Both values are checked before use, and the resulting map has exactly the two keys
        // idPCode and accessToken.
        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        Map<String, Object> payload = new HashMap<>();

        payload.put("idPCode", providerName);
        payload.put("accessToken", accessToken);

        return payload;
    }


    /**
     * Create payload map object for member.
     *
     * @return payload map object
     */
    static Map<String, Object> newPayloadMember() {
        Map<String, Object> payload = new HashMap<>();
        {
            // Each value is read from the GamebaseSystemInfo singleton when this map is built. The
            // map therefore holds the device, network and language state at the moment the request
            // is constructed.
            payload.put("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
            payload.put("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
            payload.put("deviceKey", GamebaseSystemInfo.getInstance().getDeviceKey());
            payload.put("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
            payload.put("osCode", GamebaseSystemInfo.getInstance().getOsCode());
            payload.put("osVersion", GamebaseSystemInfo.getInstance().getOsVersion());
            payload.put("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
            payload.put("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
            payload.put("network", GamebaseSystemInfo.getInstance().getNetworkName());
            payload.put("sdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion());
            payload.put("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
            payload.put("telecom", GamebaseSystemInfo.getInstance().getNetworkOperatorName());
            payload.put("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
            payload.put("uuid", GamebaseSystemInfo.getInstance().getGuestUUID());
        }
        return payload;
    }
}
