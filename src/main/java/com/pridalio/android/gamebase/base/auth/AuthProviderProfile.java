/*
 * Base class for a provider's user profile. Subclasses supply getUserId, and all other data sits
 * in the public information map. get, put and putAll pass straight to that map, and toJsonString
 * converts it with JsonUtil.
 */
package com.pridalio.android.gamebase.base.auth;

import com.pridalio.android.gamebase.base.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public abstract class AuthProviderProfile {
    /**
     * The reference is final, but the contents stay mutable. The map constructor stores the given
     * map itself, even null. With a null map, get and put throw, while toString and toJsonString
     * return null.
     */
    public final Map<String, Object> information;

    public AuthProviderProfile() {
        information = new HashMap<String, Object>();
    }

    public AuthProviderProfile(final Map<String, Object> data) {
        information = data;
    }

    abstract public String getUserId();

    public Object get(final String key) {
        return information.get(key);
    }

    public void put(final String key, final Object value) {
        information.put(key, value);
    }

    public void putAll(final Map<String, Object> map) {
        information.putAll(map);
    }

    @Override
    public String toString() {
        return information == null ? null : information.toString();
    }

    public String toJsonString() {
        // Stays null when information is null or when the conversion throws JSONException.
        String jsonInformation = null;
        if (information != null) {
            try {
                jsonInformation = JsonUtil.toJSONString(information);
            } catch (JSONException e) {
                // do nothing
            }
        }
        return jsonInformation;
    }
}
