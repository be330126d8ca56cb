/*
 * Guest provider that logs in without any external sign-in screen, using an access token supplied
 * in its configuration. initialize must run before login, because login builds the credential from
 * the token that initialize read. login reports that credential to the callback right away on the
 * calling thread. logout and withdraw only drop the stored credential, and the profile-style
 * getters always return null.
 */
package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

import java.util.Map;

public class AuthGuest implements AuthProvider {

    /**
     * Set by login and cleared by logout or withdraw.
     */
    private AuthProviderCredential mCredential;
    private String mGuestIdPAccessToken;

    @Override
    public void initialize(Context context, AuthProviderConfiguration configuration) {
        // The extra is cast to String, so an extra of any other type throws ClassCastException
        // before validation runs.
        mGuestIdPAccessToken = (String) configuration.getExtra(AuthProviderConfiguration.EXTRA_GUEST_IDP_ACCESS_TOKEN);
        Validate.notNullOrEmpty(mGuestIdPAccessToken, "mGuestIdPAccessToken");
    }

    @Override
    public String getProviderName() {
        return GUEST;
    }

    @Override
    public void login(Activity activity, Map<String, Object> loginOptions, @Nullable LoginCallback callback) {
        // A new credential is built on each call; if initialize was never called, the token inside
        // it is null.
        mCredential = new AuthProviderCredential(GUEST, mGuestIdPAccessToken, null);

        if (callback != null) {
            // The callback is invoked synchronously, with null as the second argument.
            callback.onSuccess(mCredential, null);
        }
    }

    @Override
    public void logout() {
        mCredential = null;
    }

    @Override
    public void withdraw() {
        // Withdrawal involves no server call here; it only clears the local credential, the same
        // as logout.
        logout();
    }

    /**
     * Returns null whether or not login has run; getAccessToken and getProfile behave the same
     * way.
     */
    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getAccessToken() {
        return null;
    }

    @Override
    public AuthProviderProfile getProfile() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
