/*
 * Wraps a provider's login credential as a map keyed by AuthProviderCredentialConstants. The map
 * can be given directly, or built from a provider name plus either an access token with an
 * optional secret or an authorization code. Each getter reads one key and casts it to String.
 */
package com.pridalio.android.gamebase.base.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class AuthProviderCredential {
    /**
     * The public map constructor keeps the caller's map object itself, so later changes by the
     * caller show through the getters.
     */
    private final Map<String, Object> mCredentials;

    public AuthProviderCredential(@NonNull final Map<String, Object> data) {
        mCredentials = data;
    }

    private AuthProviderCredential(
            @NonNull final String providerName, @Nullable final String accessToken, @Nullable final String accessTokenSecret, @Nullable final String authorizationCode) {
        // All four keys are always present in a map built here. The unused ones hold null, for
        // example the authorization code when a token is given.
        mCredentials = new HashMap<>();
        mCredentials.put(AuthProviderCredentialConstants.PROVIDER_NAME, providerName);
        mCredentials.put(AuthProviderCredentialConstants.ACCESS_TOKEN, accessToken);
        mCredentials.put(AuthProviderCredentialConstants.ACCESS_TOKEN_SECRET, accessTokenSecret);
        mCredentials.put(AuthProviderCredentialConstants.AUTHORIZATION_CODE, authorizationCode);
    }

    public AuthProviderCredential(@NonNull final String providerName, @NonNull final String accessToken, @Nullable final String accessTokenSecret) {
        this(providerName, accessToken, accessTokenSecret, null);
    }

    /**
     * With two strings, the second is taken as an authorization code, not an access token. Both
     * token fields stay null.
     */
    public AuthProviderCredential(@NonNull final String providerName, @NonNull final String authorizationCode) {
        this(providerName, null, null, authorizationCode);
    }

    public String getProviderName() {
        // Lowercases with the default locale. Throws NullPointerException if a map given to the
        // constructor lacks a provider name.
        return ((String)mCredentials.get(AuthProviderCredentialConstants.PROVIDER_NAME)).toLowerCase();
    }

    public String getAccessToken() {
        return (String)mCredentials.get(AuthProviderCredentialConstants.ACCESS_TOKEN);
    }

    public String getAccessTokenSecret() {
        return (String)mCredentials.get(AuthProviderCredentialConstants.ACCESS_TOKEN_SECRET);
    }

    public String getAuthorizationCode() {
        return (String)mCredentials.get(AuthProviderCredentialConstants.AUTHORIZATION_CODE);
    }

    @Override
    public String toString() {
        return mCredentials.toString();
    }
}
