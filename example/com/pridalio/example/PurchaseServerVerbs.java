// The example's verb for the in-app purchase server stand-in: it makes the next verification fail
// the way a lost connection to the market does. Only a test's own call pays a payment.
package com.pridalio.example;

import java.util.Map;

final class PurchaseServerVerbs {

    private PurchaseServerVerbs() {
    }

    /** iap 2110: the next verification answers 2110 (connection fail). */
    static void register(Map<String, UnityHost.Verb> verbs) {
        verbs.put("iap", (host, args) -> {
            // Only `2110` is accepted. Any other argument prints that one accepted form.
            if (args.equals("2110")) {
                host.purchase.failNextVerification();
            } else {
                System.out.println("[example] iap 2110");
            }
        });
    }
}
