/*
 * Runs the purchase schemes with store code TS, and start logs in as guest so every test begins
 * logged in. call hands the message straight to getAsync instead of the host's async verb, then
 * reads the answer at the recorded index. The static IapPlugin switches markPaid and failConsumes,
 * together with host.purchase.dropVerifications, decide whether payment, consume and verify
 * succeed. Tests that switch a failure on switch it off again before retrying.
 */
package com.pridalio.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridalio.example.UnityHost;
import com.pridalio.gamebase.communicator.UnityMessageReceiver;
import com.skplanet.dodo.IapPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The purchase jobs through Unity on the T store (TS), against the T store plugin and purchase stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TStorePurchaseTest {

    /**
     * The market item id of the first purchasable item, and the id markPaid takes.
     */
    private static final String GEMS_100 = "0910001001";

    private final UnityHost host = new UnityHost();
    /**
     * initialize and login in start use handles 1 and 2.
     */
    private int handle = 0;

    @Before
    public void start() throws Exception {
        host.start();
        for (String plugin : new String[] {"GamebasePlugin", "GamebaseAuthPlugin", "GamebasePurchasePlugin"}) {
            host.exec("init com.pridalio.gamebase.gamebaseplugin." + plugin);
        }
        call("initialize", "{\"appID\":\"sample-app\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\",\"displayLanguageCode\":\"en\"}");
        UnityMessageReceiver.getSync("{\"scheme\":\"gamebase://setStoreCode\",\"jsonData\":\"TS\"}");
        call("login", "{\"providerName\":\"guest\"}");
    }

    /** Sends an async scheme as Unity does and returns Unity's answer (the example launches the purchase screen). */
    private JSONObject call(String scheme, String jsonData) throws Exception {
        int sent = UnityHost.sent().size();
        // putOpt leaves jsonData out when it is null.
        UnityMessageReceiver.getAsync(new JSONObject().put("scheme", "gamebase://" + scheme).put("handle", ++handle)
                .put("gameObjectName", "GamebaseAsyncObject").put("requestMethodName", "OnAsyncEvent")
                .putOpt("jsonData", jsonData).toString());
        // About 5 seconds of polling at most; with no answer, get throws.
        for (int i = 0; i < 250 && UnityHost.sent().size() == sent; i++) {
            host.waitFor(0.02);
        }
        String line = UnityHost.sent().get(sent);
        return new JSONObject(line.substring(line.indexOf(": ") + 2));
    }

    @Test
    public void anUnpaidPaymentEndsInTheAdaptersError() throws Exception {
        JSONObject error = new JSONObject(call("requestPurchase", "{\"itemSeq\":2001}").getString("gamebaseError"));
        assertEquals(4201, error.getInt("code"));
        // The nested error's message shows that the payment request found no products for the
        // unpaid item.
        assertEquals("sendPaymentRequest, Products is empty.", error.getJSONObject("error").getString("message"));
    }

    @Test
    public void aPaidPaymentGivesTheReceiptAfterTheConsumeAndTheVerify() throws Exception {
        // Marked before the request; item 2001's paid receipt shows it is bought under this id.
        IapPlugin.markPaid(GEMS_100);
        JSONObject receipt = new JSONObject(call("requestPurchase", "{\"itemSeq\":2001}").getString("jsonData"));
        assertEquals(host.purchase.lastPaymentSeq(), receipt.getString("paymentSeq"));
        assertEquals(2001, receipt.getLong("itemSeq"));
        assertEquals("KRW", receipt.getString("currency"));
        assertTrue(receipt.getString("purchaseToken").length() > 0);
    }

    @Test
    public void purchasableItemsTakeThePluginsPrices() throws Exception {
        JSONArray items = new JSONArray(call("requestItemListPurchasable", null).getString("jsonData"));
        assertEquals(2, items.length());
        assertEquals(GEMS_100, items.getJSONObject(0).getString("marketItemId"));
        // The second item's price comes from the plugin: 5500 KRW.
        assertEquals(5500.0, items.getJSONObject(1).getDouble("price"), 0.001);
        assertEquals("KRW", items.getJSONObject(1).getString("currency"));
    }

    @Test
    public void retryTransactionVerifiesAPaymentWhoseVerifyWasCutOff() throws Exception {
        IapPlugin.markPaid(GEMS_100);
        // The payment and consume succeed, but the verification is cut off, so the purchase
        // answers an error and keeps its log.
        host.purchase.dropVerifications(true);
        assertTrue(call("requestPurchase", "{\"itemSeq\":2001}").getString("gamebaseError").length() > 0);
        host.purchase.dropVerifications(false);
        JSONObject result = new JSONObject(call("requestRetryTransaction", null).getString("jsonData"));
        JSONObject kept = result.getJSONArray("successList").getJSONObject(0);
        assertEquals(host.purchase.lastPaymentSeq(), kept.getString("paymentSeq"));
        // The retried payment carries the first item's price, 1100.
        assertEquals(1100.0, kept.getDouble("price"), 0.001);
        // Once the retry has verified it, the payment is no longer kept.
        result = new JSONObject(call("requestRetryTransaction", null).getString("jsonData"));
        assertEquals(0, result.getJSONArray("successList").length());
    }

    @Test
    public void retryTransactionKeepsAPaymentWhoseConsumeFailed() throws Exception {
        IapPlugin.markPaid(GEMS_100);
        IapPlugin.failConsumes(true);
        assertTrue(call("requestPurchase", "{\"itemSeq\":2001}").getString("gamebaseError").length() > 0);
        // While consume keeps failing, the retry fails too and the log is kept.
        assertTrue(call("requestRetryTransaction", null).getString("gamebaseError").length() > 0);
        IapPlugin.failConsumes(false);
        JSONObject result = new JSONObject(call("requestRetryTransaction", null).getString("jsonData"));
        // The same payment seq succeeds once consume works, so the log survived the failed retry.
        assertEquals(host.purchase.lastPaymentSeq(), result.getJSONArray("successList").getJSONObject(0).getString("paymentSeq"));
    }
}
