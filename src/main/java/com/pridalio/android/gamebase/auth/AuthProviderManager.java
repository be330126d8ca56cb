package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * <p>
 * AuthProvider를 저장하고 있는 Manager
 * 이 manager를 기반으로 사용자의 인증을 처리하는 Class 이다.
 * </p>
 *
 */

@SuppressWarnings("unused")
public final class AuthProviderManager {
    private static final String TAG = AuthProviderManager.class.getSimpleName();
    private static final String DOMAIN = AuthProviderManager.class.getCanonicalName();

    private final Map<String, AuthProvider> mAuthProviders = new HashMap<>();
    private final Map<String, AuthProviderConfiguration> mAuthProviderConfigurations = new HashMap<>();


    /**
     * Builds one configuration per launch IdP entry and tries to instantiate its adapter. A null
     * map leaves both maps empty, so every later login fails with 3202. Re-running for the same
     * name replaces the earlier configuration and provider.
     */
    public void initialize(@NonNull Context context, @Nullable Map<String, Object> launchIdPMap, boolean isSandBox) {
        if (launchIdPMap == null) {
            Logger.d(TAG, "Launching data does not have IDP information.");
            return;
        }

        Set<Map.Entry<String, Object>> set = launchIdPMap.entrySet();
        for (Map.Entry<String, Object> entry : set) {
            String providerName = entry.getKey();

            // idp 정보를 JSONObject 형태로 변환한 후 AuthProviderConfiguration에 extra로 추가한다.
            JSONObject idPInfo = null;
            // A null conversion result skips the provider entirely. An exception does not skip it:
            // the provider is still configured, just without "gamebase_console_auth".
            try {
                idPInfo = (JSONObject) JsonUtil.toJSONObject(launchIdPMap.get(providerName));
                if (idPInfo == null) {
                    Logger.w(TAG, "[" + providerName + "]: Not found the idp information.");
                    continue;
                }
            } catch (Exception e) {
                Logger.w(TAG, "[" + providerName + "]: An error has occurred in analyzing IDP information. " + e);
            }

            AuthProviderConfiguration conf = new AuthProviderConfiguration(providerName);
            conf.putExtra(AuthProviderConfiguration.EXTRA_APP_NAME_KEY, GamebaseSystemInfo.getInstance().getAppName());
            conf.putExtra(AuthProviderConfiguration.EXTRA_LANGUAGE_CODE_KEY, GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
            conf.putExtra(AuthProviderConfiguration.EXTRA_ZONE_TYPE_KEY, GamebaseSystemInfo.getInstance().getZoneType());
            conf.putExtra(AuthProviderConfiguration.EXTRA_DEBUG_MODE_KEY, GamebaseSystemInfo.getInstance().isDebugMode());
            // Derived from the guest UUID at initialize time, so a UUID that changes later is not
            // reflected here.
            conf.putExtra(AuthProviderConfiguration.EXTRA_GUEST_IDP_ACCESS_TOKEN, getGuestIdPAccessToken());
            conf.putExtra(AuthProviderConfiguration.EXTRA_SANDBOX, isSandBox);
            if (idPInfo != null) {
                conf.putExtra(AuthProviderConfiguration.EXTRA_CONSOLE_AUTH, idPInfo);
            }

            // The configuration is stored before the adapter lookup. A name with no adapter
            // therefore has a configuration but no provider, and login reports 3002 rather than
            // 3202.
            mAuthProviderConfigurations.put(providerName, conf);

            try {
                AuthProvider provider = newAuthProvider(providerName);
                provider.initialize(context, conf);
                mAuthProviders.put(providerName, provider);
            } catch (ReflectionException e) {
                Logger.d(TAG, "[" + providerName + "]: Not found the idp adapter module.");
            }
        }
    }

    /**
     * The prefix is prepended directly with no separator, e.g. "GAMEBASE" + "abc" gives
     * "GAMEBASEabc".
     */
    public static String getGuestIdPAccessToken() {
        return AuthProviderConfiguration.GUEST_IDP_ACCESS_TOKEN_PREFIX + GamebaseSystemInfo.getInstance().getGuestUUID();
    }

    private boolean isIgnoreProviderName(String providerName) {
        return (providerName.equals("")
                || providerName.equals("iosgamecenter")
                || providerName.equals("gbid")
        );
    }

    /**
     * The login function is to login AuthProvider based on IdP (Identity Provider).
     * The login success Callback function is passed to AuthProviderCredential (identity information),
     * which is known as the user identity information succed in login for the IdP you requested.
     *
     * @param activity        The activity
     * @param providerName    The name of IdP (Identity Provider)
     * @param additionalInfo  Additional information for login
     * @param callback        Result callback function for login.
     */
    public void login(Activity activity, String providerName, @Nullable Map<String, Object> additionalInfo, @Nullable GamebaseDataCallback<AuthProviderCredential> callback) {
        Logger.d(TAG, "login()");

        Validate.notNull(activity, "activity");
        Validate.notNullOrEmpty(providerName, "providerName");

        final AuthProvider authProvider = getAuthProvider(providerName);
        final AuthProviderConfiguration configuration = getAuthProviderConfiguration(providerName);
        if (configuration == null) {
            // Invalid provider configuration
            Logger.d(TAG, "Invalid provider configuration");

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName));
            }
            return;
        }

        Logger.d(TAG, "All AuthProviders : " + mAuthProviders);
        if (authProvider == null) {
            // Invalid provider
            Logger.d(TAG, "Not supported provider.");

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER, providerName));
            }

            return;
        }

        Logger.d(TAG, "login, additionalInfo:" + additionalInfo);
        Map<String, Object> requestMap = new HashMap<>();
        if (additionalInfo != null) {
            requestMap.putAll(additionalInfo);
        }

        // These entries are written after additionalInfo is copied, so they overwrite any caller
        // values under the same keys.
        JSONObject consoleAuth = (JSONObject) configuration.getExtra(AuthProviderConfiguration.EXTRA_CONSOLE_AUTH);
        if (consoleAuth != null) {
            requestMap.put(AuthProvider.ConsoleAuthKey.EXTRA_CONSOLE_AUTH, consoleAuth);
        }
        String displayLanguage = GamebaseSystemInfo.getInstance().getDisplayLanguageCode();
        if (displayLanguage != null) {
            requestMap.put(AuthProviderConfiguration.EXTRA_LANGUAGE_CODE_KEY, displayLanguage);
        }

        authProvider.login(activity, requestMap, new AuthProvider.LoginCallback() {
            @Override
            public void onSuccess(AuthProviderCredential credential, AuthProviderProfile profile) {
                Logger.d(TAG, "Login successful");
                if (callback != null) {
                    callback.onCallback(credential, null);
                }
            }

            @Override
            public void onCancel() {
                Logger.d(TAG, "Login Cancel");
                if (callback != null) {
                    // Cancellation is reported as error 3001 with a null credential. A success
                    // callback always passes a null error, and the profile is dropped.
                    callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_USER_CANCELED));
                }
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "Login Error");
                if (callback != null) {
                    callback.onCallback(null, e);
                }
            }
        });
    }

    /**
     * Calls logout on every provider created in initialize, not only the one used to log in.
     */
    public void logout() {
        Logger.d(TAG, "logout()");

        Set<String> set = mAuthProviders.keySet();
        for (String providerName : set) {
            logout(providerName);
        }
    }

    public void logout(String providerName) {
        Logger.d(TAG, "logout(" + providerName + ")");

        AuthProvider provider = mAuthProviders.get(providerName);
        if (provider != null) {
            provider.logout();
        }
    }

    /**
     * Withdraws from every registered provider.
     */
    public void withdraw() {
        Logger.d(TAG, "withdraw()");

        Set<String> set = mAuthProviders.keySet();
        for (String providerName : set) {
            AuthProvider provider = mAuthProviders.get(providerName);
            if (provider != null) {
                provider.withdraw();
            }
        }
    }

    /**
     * The method getAccessToken is used to check the access token of the login identity information.
     *
     * Return getAccessToken of AuthProvider set for the specified providerName.If it does not exists, return null.
     *
     * @param providerName The name of IdP (Identity Provider)
     * @return Identity provider's getAccessToken
     */
    public String getAccessToken(@NonNull String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        AuthProvider authProvider = getAuthProvider(providerName);
        return (authProvider == null) ? null : authProvider.getAccessToken();
    }

    /**
     * The method getUserId is used to check the user ID of the login identity information.
     *
     * Return getUserId of AuthProvider set for the specified providerName. If it does not exists, return null.
     *
     * @param providerName The name of IdP (Identity Provider)
     * @return getUserId of Identity provider
     */
    public String getUserId(@NonNull String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        AuthProvider authProvider = getAuthProvider(providerName);
        return (authProvider == null) ? null : authProvider.getUserId();
    }

    /**
     * The method getProfile is used to check the profile information of the login identity information.
     *
     * Return getProfile of AuthProvider set for the specified providerName. If it does not exists, return null.
     *
     * @param providerName The name of IdP (Identity Provider)
     * @return getProfile of Identity provider
     */
    public AuthProviderProfile getProfile(@NonNull String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        AuthProvider authProvider = getAuthProvider(providerName);
        return (authProvider == null) ? null : authProvider.getProfile();
    }

    private AuthProvider getAuthProvider(String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        return mAuthProviders.get(providerName);
    }

    public AuthProviderConfiguration getAuthProviderConfiguration(String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        return mAuthProviderConfigurations.get(providerName);
    }

    @NonNull
    private AuthProvider newAuthProvider(String providerName) throws ReflectionException {
        try {
            if (AuthProvider.GUEST.equalsIgnoreCase(providerName)) {
                return new AuthGuest();
            }

            String strClass = "com.pridalio.android.gamebase.auth." + providerName.toLowerCase() + ".AuthProviderFactory";
            Class<?> clazz = ClassUtil.getClassForName(strClass);
            Method method = clazz.getMethod("create");
            if (method != null) {
                return (AuthProvider) method.invoke(null);
            }
        } catch (Exception e) {
            throw new ReflectionException("Not supported provider(" + providerName + ")", e);
        }

        throw new ReflectionException("Not supported provider(" + providerName + ")");
    }

    /**
     * Forwards every result to all providers, and each provider must ignore request codes that are
     * not its own.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Set<String> set = mAuthProviders.keySet();
        for (String providerName : set) {
            AuthProvider provider = mAuthProviders.get(providerName);
            if (provider != null) {
                provider.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
