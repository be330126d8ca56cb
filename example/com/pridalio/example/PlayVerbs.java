// Verbs of the example for the Google Play store (GG): the user on Play's purchase screen.
package com.pridalio.example;

import com.pridalio.stubs.play.PlayBilling;

import java.util.Map;

final class PlayVerbs {

    private PlayVerbs() {
    }

    static void register(Map<String, UnityHost.Verb> verbs) {
        // Play's purchase screen is not launched. runStartedActivities hands intents with this
        // action to this printout.
        UnityHost.OUTSIDE.put(PlayBilling.PURCHASE_ACTION, intent ->
                System.out.println("[play] purchase screen: " + intent.getStringExtra("productId")));
        verbs.put("play", (host, args) -> {
            // False when the top activity has no Play purchase screen waiting for an answer.
            if (!host.play.answerScreen(host.top(), args)) {
                System.out.println("[example] no purchase screen of Play waits on " + host.top().getClass().getSimpleName());
            }
        });
    }
}
