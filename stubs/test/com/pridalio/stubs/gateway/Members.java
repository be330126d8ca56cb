// Part of the gateway stand-in (the game's server): the members it knows, the access tokens it has
// given them, and who is banned. Login (gateway/*) fills it; presence/heartbeat asks it.
package com.pridalio.stubs.gateway;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Members {

    /** Access token -> the userId it was given to. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** UserIds that are banned. */
    public final Set<String> banned = ConcurrentHashMap.newKeySet();

    public void issue(String accessToken, String userId) {
        tokens.put(accessToken, userId);
    }

    public void revoke(String accessToken) {
        tokens.remove(accessToken);
    }

    /** The userId the token belongs to, or null when the token is unknown. */
    public String userOf(String accessToken) {
        return accessToken == null ? null : tokens.get(accessToken);
    }
}
