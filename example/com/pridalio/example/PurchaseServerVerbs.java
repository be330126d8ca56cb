// The example's verb for the in-app purchase server stand-in: the example's own calls that pay a
// payment or make the next verification fail the way a lost connection to the market does.
package com.pridalio.example;

import java.util.Map;

final class PurchaseServerVerbs {

    private PurchaseServerVerbs() {
    }

    /**
     * iap paid next: the next payment reserved is paid.
     * iap paid last: the latest payment reserved is paid.
     * iap 2110: the next verification answers 2110 (connection fail).
     */
    static void register(Map<String, UnityHost.Verb> verbs) {
        verbs.put("iap", (host, args) -> {
            if (args.equals("paid next")) {
                host.purchase.markNextPaid();
            } else if (args.equals("paid last") && host.purchase.lastPaymentSeq() != null) {
                host.purchase.markPaid(host.purchase.lastPaymentSeq());
                System.out.println("[iap] payment " + host.purchase.lastPaymentSeq() + " paid");
            } else if (args.equals("2110")) {
                host.purchase.failNextVerification();
            } else {
                System.out.println("[example] iap paid next|paid last|2110 (no payment reserved yet for last)");
            }
        });
    }
}
