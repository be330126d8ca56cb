/*
 * Contract for one login provider. The caller initializes it with a Context and an
 * AuthProviderConfiguration, then calls login with an Activity and extras, and the outcome arrives
 * through LoginCallback. After a login, the provider exposes the user id, access token, provider
 * name and profile. logout and withdraw end the session, and onActivityResult passes activity
 * results to the provider's own sign-in flow. The string constants name the providers, and
 * ConsoleAuthKey holds the key names for console-issued auth settings.
 */
package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.Map;

public interface AuthProvider {
    /**
     * Provider name values. AuthProviderConfiguration rejects null or empty names, but it does not
     * check them against this list.
     */
    String GUEST = "guest";
    String FACEBOOK = "facebook";
    String TWITTER = "twitter";
    String LINE = "line";
    String NAVER = "naver";
    String GOOGLE = "google";
    String PAYCO = "payco";

    /**
     * Login outcome: onSuccess brings the credential and profile, onCancel brings no data, and
     * onError brings the failure.
     */
    interface LoginCallback {
        void onSuccess(AuthProviderCredential credential, AuthProviderProfile profile);
        void onCancel();
        void onError(GamebaseException exception);
    }

    /**
     * Key names for console auth data. The strings are the same as the matching constants in
     * AuthProviderConfiguration.
     */
    class ConsoleAuthKey {
        public static final String EXTRA_CONSOLE_AUTH = "gamebase_console_auth";
        public static final String EXTRA_CONSOLE_AUTH_CLEINT_ID = "clientId";
        public static final String EXTRA_CONSOLE_AUTH_CLEINT_SECRET = "clientSecret";
        public static final String EXTRA_CONSOLE_AUTH_ADDITIONAL = "additional";
    }

    /**
     * Initialize
     */
    void initialize(final Context context, final AuthProviderConfiguration configuration);

    /**
     * Login
     */
    void login(Activity activity, Map<String, Object> extras, @Nullable LoginCallback callback);

    /**
     * remove Login session
     */
    void logout();

    /**
     * Withdraw the member.
     */
    void withdraw();

    /**
     * Get User Information
     */
    String getUserId();

    /**
     * Get Access Information
     */
    String getAccessToken();

    /**
     * Get IDP name
     */
    String getProviderName();

    /**
     * IDP SDK's activity result callback
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Get user's information
     */
    AuthProviderProfile getProfile();
}
