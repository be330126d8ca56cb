/*
 * Runs Unity's purchase schemes for the store code GG against the Play billing service and the
 * purchase server that the UnityHost provides. start() resets the billing library's static helper
 * through reflection, then initializes, sets the store code and logs in as guest. send() posts
 * async messages straight to UnityMessageReceiver with a rising handle; answer() waits for the
 * first message after a recorded count, and purchase() also answers Play's purchase screen in
 * between. ownedOnPlay() counts what Play still holds, so 0 means the purchase was consumed.
 */
package com.pridalio.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.milevo.mobill.api.core.NEIAP;
import com.pridalio.example.UnityHost;
import com.pridalio.gamebase.communicator.UnityMessageReceiver;
import com.pridalio.stubs.play.PlayBilling;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** The purchase jobs through Unity on the Google Play store (GG), against the billing and purchase server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest {

    /**
     * The error domain that purchase failures carry as they reach Unity.
     */
    private static final String ADAPTER = "com.pridalio.android.gamebase.purchase.iap.PurchaseIAPAdapter";

    private final UnityHost host = new UnityHost();
    /**
     * Raised before each send, so every request has its own handle.
     */
    private int handle = 0;

    @Before
    public void start() throws Exception {
        // The library's billing helper lives as long as the process; each test starts a new one.
        Method onDestroy = NEIAP.class.getDeclaredMethod("onDestroy");
        onDestroy.setAccessible(true);
        // invoke(null) only works because onDestroy is static.
        onDestroy.invoke(null);
        host.start();
        for (String plugin : new String[] {"GamebasePlugin", "GamebaseAuthPlugin", "GamebasePurchasePlugin"}) {
            host.exec("init com.pridalio.gamebase.gamebaseplugin." + plugin);
        }
        call("initialize", "{\"appID\":\"sample-app\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\",\"displayLanguageCode\":\"en\"}");
        // Sets the store that the purchase plugin uses; its answer is ignored.
        UnityMessageReceiver.getSync("{\"scheme\":\"gamebase://setStoreCode\",\"jsonData\":\"GG\"}");
        // error() returns null only when gamebaseError is empty, so this asserts the guest login
        // succeeded.
        assertNull(error(call("login", "{\"providerName\":\"guest\"}")));
    }

    private void send(String scheme, String jsonData) throws Exception {
        JSONObject message = new JSONObject().put("scheme", "gamebase://" + scheme).put("handle", ++handle)
                .put("gameObjectName", "GamebaseAsyncObject").put("requestMethodName", "OnAsyncEvent");
        // Without jsonData, the key is left out of the message entirely.
        UnityMessageReceiver.getAsync((jsonData == null ? message : message.put("jsonData", jsonData)).toString());
    }

    /** Unity's next message after the first `sent`, once it comes. */
    private JSONObject answer(int sent) throws Exception {
        // At most 300 waits of 0.02 s, which is 6 s. If nothing came, get(sent) throws
        // IndexOutOfBoundsException and the test fails.
        for (int i = 0; i < 300 && UnityHost.sent().size() == sent; i++) {
            host.waitFor(0.02);
        }
        String line = UnityHost.sent().get(sent);
        // The JSON starts after the first ": "; this is the first message after sent, whatever
        // scheme it answers.
        return new JSONObject(line.substring(line.indexOf(": ") + 2));
    }

    /** Sends an async scheme as Unity does and returns Unity's answer to it. */
    private JSONObject call(String scheme, String jsonData) throws Exception {
        int sent = UnityHost.sent().size();
        send(scheme, jsonData);
        return answer(sent);
    }

    private static JSONObject error(JSONObject answer) throws Exception {
        String error = answer.getString("gamebaseError");
        // getString throws if the key is missing; an empty value means success.
        return error.isEmpty() ? null : new JSONObject(error);
    }

    /** Requests the purchase; the user answers Play's purchase screen (buy, cancel or close), paid or not. */
    private JSONObject purchase(long itemSeq, String action, boolean paid) throws Exception {
        int sent = UnityHost.sent().size();
        send("requestPurchase", "{\"itemSeq\":" + itemSeq + "}");
        // Stops as soon as Play's screen is on top, or Unity has already been answered because no
        // screen opened.
        for (int i = 0; i < 300 && PlayBilling.screen(host.top()) == null && UnityHost.sent().size() == sent; i++) {
            host.waitFor(0.02);
        }
        if (paid) {
            // Marking the payment before the user answers is what makes Play treat the purchase as
            // paid.
            host.play.markPaid();
        }
        host.play.answerScreen(host.top(), action);
        return answer(sent);
    }

    private int ownedOnPlay() {
        // Billing API version 3, type "inapp", no continuation token; the data list has one entry
        // for each purchase Play still owns.
        return host.play.getPurchases(3, RuntimeEnvironment.getApplication().getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
    }

    @Test
    public void anUnpaidPurchaseEndsInTheAdaptersError() throws Exception {
        // Buying without payment fails as adapter code 4201, wrapping the inner error code 1002,
        // and leaves nothing owned.
        JSONObject error = error(purchase(1001, "buy", false));
        assertEquals(ADAPTER, error.getString("domain"));
        assertEquals(4201, error.getInt("code"));
        assertEquals(1002, error.getJSONObject("error").getInt("code"));
        assertEquals(0, ownedOnPlay());
    }

    @Test
    public void aPaidPurchaseIsVerifiedAndConsumedAndGivesTheReceipt() throws Exception {
        // The receipt's paymentSeq is the one the purchase server issued last, and ownedOnPlay()
        // of 0 shows the purchase was consumed.
        JSONObject receipt = new JSONObject(purchase(1002, "buy", true).getString("jsonData"));
        assertEquals(1002, receipt.getLong("itemSeq"));
        assertEquals(host.purchase.lastPaymentSeq(), receipt.getString("paymentSeq"));
        assertEquals(4.99, receipt.getDouble("price"), 0.001);
        assertTrue(receipt.getString("purchaseToken").length() > 0);
        assertEquals(0, ownedOnPlay());
    }

    @Test
    public void cancellingOnPlaysScreenIsTheUsersCancel() throws Exception {
        // 4002 comes back even though the payment was marked.
        assertEquals(4002, error(purchase(1001, "cancel", true)).getInt("code"));
    }

    @Test
    public void purchasableItemsArePricedByPlay() throws Exception {
        JSONArray items = new JSONArray(call("requestItemListPurchasable", null).getString("jsonData"));
        assertEquals(2, items.length());
        // The second item is priced in USD at 4.99, taken from Play.
        assertEquals("gems_550", items.getJSONObject(1).getString("marketItemId"));
        assertEquals(4.99, items.getJSONObject(1).getDouble("price"), 0.001);
        assertEquals("USD", items.getJSONObject(1).getString("currency"));
    }

    @Test
    public void withoutThePlayStoreTheItemListFails() throws Exception {
        // Binding to Play's billing service then fails, which surfaces as 4201 wrapping the inner
        // code 1001.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(PlayBilling.BIND_ACTION);
        JSONObject error = error(call("requestItemListPurchasable", null));
        assertEquals(4201, error.getInt("code"));
        assertEquals(1001, error.getJSONObject("error").getInt("code"));
    }

    @Test
    public void aPaidPurchaseStaysNotConsumedForTheGameServer() throws Exception {
        purchase(1001, "buy", true);
        // One receipt is listed, matching the server's last paymentSeq.
        JSONArray receipts = new JSONArray(call("requestItemListOfNotConsumed", null).getString("jsonData"));
        assertEquals(1, receipts.length());
        assertEquals(host.purchase.lastPaymentSeq(), receipts.getJSONObject(0).getString("paymentSeq"));
    }

    @Test
    public void retryTransactionVerifiesAndConsumesAPurchaseLeftOnPlay() throws Exception {
        // Closing the screen after paying gives 4002, yet Play keeps the purchase owned (1).
        assertEquals(4002, error(purchase(1001, "close", true)).getInt("code"));
        assertEquals(1, ownedOnPlay());
        // The retry verifies that owned purchase, lists it in successList and consumes it, so
        // nothing is left on Play.
        JSONObject result = new JSONObject(call("requestRetryTransaction", null).getString("jsonData"));
        assertEquals(host.purchase.lastPaymentSeq(), result.getJSONArray("successList").getJSONObject(0).getString("paymentSeq"));
        assertEquals(0, result.getJSONArray("failList").length());
        assertEquals(0, ownedOnPlay());
    }

    @Test
    public void theNextPurchaseOfAnItemLeftOnPlayFinishesThatOne() throws Exception {
        purchase(1001, "close", true);
        String left = host.purchase.lastPaymentSeq();
        // No purchase screen opens: the owned purchase is verified and consumed for the new request.
        JSONObject receipt = new JSONObject(purchase(1001, "buy", false).getString("jsonData"));
        assertEquals(left, receipt.getString("paymentSeq"));
        assertEquals(0, ownedOnPlay());
    }
}
