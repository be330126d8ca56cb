/*
 * Holds the configuration passed to a provider's initialize. The provider name is checked to be
 * non-null and non-empty at construction and is fixed after that. The other settings live in a
 * mutable map keyed by the EXTRA_ constants.
 */
package com.pridalio.android.gamebase.base.auth;

import com.pridalio.android.gamebase.base.Validate;

import java.util.HashMap;
import java.util.Map;

public class AuthProviderConfiguration {
    public static final String EXTRA_APP_NAME_KEY = "app_name";
    public static final String EXTRA_DEBUG_MODE_KEY = "debug_mode";
    public static final String EXTRA_ZONE_TYPE_KEY = "zone_type";
    public static final String EXTRA_LANGUAGE_CODE_KEY = "language_code";

    public static final String EXTRA_CONSOLE_AUTH = "gamebase_console_auth";
    public static final String EXTRA_CONSOLE_AUTH_CLEINT_ID = "clientId";
    public static final String EXTRA_CONSOLE_AUTH_CLEINT_SECRET = "clientSecret";
    public static final String EXTRA_CONSOLE_AUTH_ADDITIONAL = "additional";

    public static final String GUEST_IDP_ACCESS_TOKEN_PREFIX = "GAMEBASE";

    public static final String EXTRA_GUEST_IDP_ACCESS_TOKEN = "guest_access_token";

    public static final String EXTRA_SANDBOX = "sandbox";

    private final String mProviderName;
    /**
     * Backed by a HashMap, so null keys and null values are allowed. Putting an existing key
     * replaces its value.
     */
    private final Map<String, Object> mExtras = new HashMap<>();

    public AuthProviderConfiguration(final String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");
        mProviderName = providerName;
    }

    public String getProviderName() {
        return mProviderName;
    }

    public void putExtra(String key, Object value) {
        mExtras.put(key, value);
    }

    /**
     * Copies every entry, and entries from map overwrite existing keys. A null map throws
     * NullPointerException.
     */
    public void putExtraAll(Map<String, Object> map) {
        mExtras.putAll(map);
    }

    /**
     * Returns null both for an absent key and for a key stored with a null value. The containsKey
     * check does not change what get returns.
     */
    public Object getExtra(String key) {
        return mExtras.containsKey(key) ? mExtras.get(key) : null;
    }
}
