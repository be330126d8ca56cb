// Example verbs for the auth jobs: `server ban <userId> [permanent]` bans a member of the gateway
// stand-in (TEMPORARY for a week unless `permanent`); other `server` lines go to the verb that was
// there before.
package com.pridalio.example;

import com.pridalio.stubs.gateway.GatewayMembers;

import java.util.Map;

final class AuthVerbs {
    private AuthVerbs() {
    }

    static void register(Map<String, UnityHost.Verb> verbs) {
        final UnityHost.Verb other = verbs.get("server");
        verbs.put("server", (host, args) -> {
            String[] words = args.split("\\s+");
            if (words[0].equals("ban") && words.length > 1) {
                boolean permanent = words.length > 2 && words[2].equals("permanent");
                boolean banned = GatewayMembers.of(host.gateway).ban(words[1], permanent, "Banned by the example");
                System.out.println("[server] " + (banned ? "banned " + words[1] + (permanent ? " for good" : " for a week")
                        : "no member " + words[1]));
            } else if (other != null) {
                other.run(host, args);
            } else {
                System.out.println("[example] unknown server verb: " + args);
            }
        });
    }
}
