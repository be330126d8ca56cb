// Example verbs for the auth jobs: `server ban <userId> [permanent]` bans a member of the gateway
// stand-in (TEMPORARY for a week unless `permanent`); `server received <apiId>` tells how many
// frames of that API the gateway got, and the last one's payload. Other `server` lines go to the
// verb that was there before.
package com.pridalio.example;

import com.pridalio.stubs.gateway.GatewayAuth;

import org.json.JSONObject;

import java.util.Map;

final class AuthVerbs {
    private AuthVerbs() {
    }

    static void register(Map<String, UnityHost.Verb> verbs) {
        // The `server` verb registered before this one is kept, so lines not handled here still
        // reach it. Registration order in UnityHost decides which verb that is.
        final UnityHost.Verb other = verbs.get("server");
        verbs.put("server", (host, args) -> {
            String[] words = args.split("\\s+");
            // `ban` or `received` with no id falls through to the earlier verb instead of reading
            // a missing word.
            if (words[0].equals("ban") && words.length > 1) {
                boolean permanent = words.length > 2 && words[2].equals("permanent");
                boolean banned = GatewayAuth.ban(host.gateway, words[1], permanent);
                System.out.println("[server] " + (banned ? "banned " + words[1] + (permanent ? " for good" : " for a week")
                        : "no member " + words[1]));
            } else if (words[0].equals("received") && words.length > 1) {
                int count = 0;
                // Stays empty when no frame matches, so the line then reads count 0 with an empty
                // payload.
                String last = "";
                for (JSONObject frame : host.gateway.received) {
                    if (frame.optString("apiId").equals(words[1])) {
                        count++;
                        last = frame.optString("payload");
                    }
                }
                System.out.println("[server] received " + count + " " + words[1] + "; last payload: " + last);
            } else if (other != null) {
                other.run(host, args);
            } else {
                System.out.println("[example] unknown server verb: " + args);
            }
        });
    }
}
