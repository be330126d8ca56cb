/*
 * Drives the purchase schemes the way Unity does. Before each test, start wipes the process-wide
 * purchase log for user U1001, registers the core, auth and purchase plugins, initializes, and
 * selects the TEST store code. call sends an async message and reads the answer line that lands at
 * the sent-list index recorded before sending. purchase does the same, but while it waits it
 * watches for a showing alert dialog and presses its positive button, optionally marking the
 * reservation paid first. error unwraps the nested gamebaseError string, and the handle counter
 * gives every message its own number.
 */
package com.pridalio.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.milevo.mobill.api.core.IAPActivity;
import com.milevo.mobill.api.core.NEIAP;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.internal.RepositoryMaster;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.pridalio.example.UnityHost;
import com.pridalio.gamebase.communicator.UnityMessageReceiver;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The purchase jobs through Unity on the TEST store, against the in-app purchase stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * The domain an unpaid purchase's error must carry, compared as this exact string.
     */
    private static final String ADAPTER = "com.pridalio.android.gamebase.purchase.iap.PurchaseIAPAdapter";

    private final UnityHost host = new UnityHost();
    /**
     * Incremented before each send, so initialize in start takes handle 1 and a test's own calls
     * begin at 2.
     */
    private int handle = 0;

    @Before
    public void start() throws Exception {
        // Must run first, because every later step execs commands on the started host.
        host.start();
        // The library's purchase log is process-wide, and each test's gateway names its user U1001 again.
        RepositoryMaster.open(RuntimeEnvironment.getApplication());
        // Without this wipe, a log kept by an earlier test would be finished by the next purchase
        // or resent by requestRetryTransaction, which would change what those tests see.
        PurchaseLogDaoHelper logs = PurchaseLogDaoHelperFactory.createInstance();
        for (PurchaseStatus status : PurchaseStatus.values()) {
            for (PurchaseLog log : logs.getListBy(status, new UserSession("U1001"))) {
                logs.delete(log.getPaymentSeq());
            }
        }
        // Each plugin is registered before any scheme is sent.
        for (String plugin : new String[] {"GamebasePlugin", "GamebaseAuthPlugin", "GamebasePurchasePlugin"}) {
            host.exec("init com.pridalio.gamebase.gamebaseplugin." + plugin);
        }
        // Sent through call, so start blocks until initialize has answered before the store code
        // is set.
        call("initialize", "{\"appID\":\"sample-app\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\",\"displayLanguageCode\":\"en\"}");
        UnityMessageReceiver.getSync("{\"scheme\":\"gamebase://setStoreCode\",\"jsonData\":\"TEST\"}");
    }

    /** Sends an async scheme as Unity does and returns Unity's answer to it. */
    private JSONObject call(String scheme, String jsonData) throws Exception {
        // The current size is the index the answer will take, so answer reads exactly this call's
        // line as long as nothing else is sent in between.
        int sent = UnityHost.sent().size();
        send(scheme, jsonData);
        return answer(sent);
    }

    private void send(String scheme, String jsonData) throws Exception {
        // gameObjectName and requestMethodName come back as the "GamebaseAsyncObject.OnAsyncEvent:
        // " prefix of the answer line, which answer strips.
        JSONObject message = new JSONObject().put("scheme", "gamebase://" + scheme).put("handle", ++handle)
                .put("gameObjectName", "GamebaseAsyncObject").put("requestMethodName", "OnAsyncEvent");
        // With null jsonData the key is left out instead of being sent as null.
        host.exec("async " + (jsonData == null ? message : message.put("jsonData", jsonData)));
    }

    private JSONObject answer(int sent) throws Exception {
        // Polls at most 250 times at 0.02 each, about 5 seconds of host time, and stops as soon as
        // a new line appears; if none does, get(sent) throws and the test fails.
        for (int i = 0; i < 250 && UnityHost.sent().size() == sent; i++) {
            host.waitFor(0.02);
        }
        String line = UnityHost.sent().get(sent);
        // Drops everything up to the first ": ", so for example "G.M: {\"handle\":2}" gives the
        // object {"handle":2}.
        return new JSONObject(line.substring(line.indexOf(": ") + 2));
    }

    /**
     * gamebaseError is a JSON object serialized as a string; an empty string means success and
     * yields null.
     */
    private static JSONObject error(JSONObject answer) throws Exception {
        String error = answer.getString("gamebaseError");
        return error.isEmpty() ? null : new JSONObject(error);
    }

    private void login() throws Exception {
        assertNull(error(call("login", "{\"providerName\":\"guest\"}")));
    }

    /** Buys an item: the purchase screen opens and the TEST store's dialog is answered OK, paid or not. */
    private JSONObject purchase(long itemSeq, boolean paid) throws Exception {
        // The answer index is recorded before the dialog appears, because the answer only comes
        // after the dialog is pressed.
        int sent = UnityHost.sent().size();
        send("requestPurchase", "{\"itemSeq\":" + itemSeq + "}");
        AlertDialog dialog = null;
        // Stops on whichever comes first: a showing dialog, an answer that arrives without a
        // dialog (as when a kept log is verified again), or 250 polls.
        for (int i = 0; i < 250 && dialog == null && UnityHost.sent().size() == sent; i++) {
            host.waitFor(0.02);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A dialog that was dismissed earlier can still be the latest one, so only a dialog
            // that is showing counts.
            dialog = dialog != null && dialog.isShowing() ? dialog : null;
        }
        if (dialog != null) {
            assertTrue(host.top() instanceof IAPActivity);
            if (paid) {
                // The reservation is marked paid before OK is pressed, so the check that runs
                // after the press finds it paid.
                host.purchase.markPaid(host.purchase.lastPaymentSeq());
            }
            // OK is pressed in both cases; an unpaid reservation then ends in the adapter's error.
            host.exec("press positive");
        }
        return answer(sent);
    }

    @Test
    public void storeCodeIsSetAndRead() {
        assertEquals("TEST", UnityMessageReceiver.getSync("{\"scheme\":\"gamebase://getStoreCode\"}"));
    }

    @Test
    public void purchaseBeforeLoginAnswersCode2() throws Exception {
        JSONObject error = error(call("requestPurchase", "{\"itemSeq\":1001}"));
        assertEquals(2, error.getInt("code"));
        // The purchase screen never opened: the host's own activity is still on top.
        assertTrue(host.top() == host.activity);
    }

    @Test
    public void anUnpaidPurchaseEndsInTheAdaptersError() throws Exception {
        login();
        JSONObject error = error(purchase(1001, false));
        assertEquals(ADAPTER, error.getString("domain"));
        assertEquals(4201, error.getInt("code"));
        // The whole error is passed as the assertion message, so a failure shows what came back.
        assertTrue(error.toString(), error.toString().contains("has not been paid"));
    }

    @Test
    public void aPaidPurchaseGivesTheReceipt() throws Exception {
        login();
        // The answer's jsonData is itself a JSON string holding the receipt.
        JSONObject receipt = new JSONObject(purchase(1002, true).getString("jsonData"));
        assertEquals(1002, receipt.getLong("itemSeq"));
        assertEquals(host.purchase.lastPaymentSeq(), receipt.getString("paymentSeq"));
        assertEquals(4.99, receipt.getDouble("price"), 0.001);
        assertEquals("USD", receipt.getString("currency"));
        assertTrue(receipt.getString("purchaseToken").length() > 0);
    }

    @Test
    public void theNextPurchaseOfAnItemFirstFinishesItsUnpaidOne() throws Exception {
        login();
        purchase(1001, false);
        String unpaid = host.purchase.lastPaymentSeq();
        host.purchase.markPaid(unpaid);
        // The kept log is verified again instead of opening the store's dialog for the new reservation.
        JSONObject receipt = new JSONObject(purchase(1001, false).getString("jsonData"));
        assertEquals(unpaid, receipt.getString("paymentSeq"));
        // A new reservation was still made, one above the unpaid seq (41 then 42, say), while the
        // receipt names 41.
        assertEquals(String.valueOf(Long.parseLong(unpaid) + 1), host.purchase.lastPaymentSeq());
    }

    @Test
    public void aPurchaseScreenWhoseCallbackIsGoneClosesQuietly() throws Exception {
        login();
        call("requestItemListOfNotConsumed", null);
        // As Android brings the screen back in a new process: no callback is registered for its id.
        Intent intent = new Intent(host.activity, IAPActivity.class).putExtra("item", NEIAP.createItem(1001, "N/A", 0));
        // setup runs create through resume; the test passes if the activity then reaches destroy
        // without throwing.
        assertTrue(Robolectric.buildActivity(IAPActivity.class, intent).setup().destroy().get().isDestroyed());
    }

    @Test
    public void purchasableItemsAreTheCatalogsItemsOnSale() throws Exception {
        login();
        JSONArray items = new JSONArray(call("requestItemListPurchasable", null).getString("jsonData"));
        // Two items on sale, against three in the console list below; the first is gems_100 and
        // the second costs 4.99.
        assertEquals(2, items.length());
        assertEquals("gems_100", items.getJSONObject(0).getString("marketItemId"));
        assertEquals(4.99, items.getJSONObject(1).getDouble("price"), 0.001);
    }

    @Test
    public void theConsoleListsEveryItem() throws Exception {
        login();
        JSONArray items = new JSONArray(call("requestItemListAtIAPConsole", null).getString("jsonData"));
        assertEquals(3, items.length());
        assertEquals("Starter Pack", items.getJSONObject(2).getString("itemName"));
    }

    @Test
    public void itemListsThatThrowStillAnswerTheHandle() throws Exception {
        login();
        // With no current activity both item-list calls throw, yet each still answers its handle
        // with code 12001 instead of leaving answer to time out.
        UnityPlayer.currentActivity = null;
        assertEquals(12001, error(call("requestItemListPurchasable", null)).getInt("code"));
        assertEquals(12001, error(call("requestItemListAtIAPConsole", null)).getInt("code"));
    }

    @Test
    public void paidPurchasesStayNotConsumed() throws Exception {
        login();
        // Starts at zero only because start wiped the log.
        assertEquals(0, new JSONArray(call("requestItemListOfNotConsumed", null).getString("jsonData")).length());
        purchase(1002, true);
        JSONArray receipts = new JSONArray(call("requestItemListOfNotConsumed", null).getString("jsonData"));
        assertEquals(1, receipts.length());
        assertEquals(host.purchase.lastPaymentSeq(), receipts.getJSONObject(0).getString("paymentSeq"));
    }

    @Test
    public void retryTransactionSendsTheKeptLogsOnce() throws Exception {
        login();
        purchase(1001, false);
        // The first retry resends the unpaid log that the purchase kept; the second finds nothing
        // left, so each kept log is sent once.
        JSONObject result = new JSONObject(call("requestRetryTransaction", null).getString("jsonData"));
        JSONObject sentAgain = result.getJSONArray("successList").getJSONObject(0);
        assertEquals(host.purchase.lastPaymentSeq(), sentAgain.getString("paymentSeq"));
        assertEquals(1001, sentAgain.getLong("itemSeq"));
        assertEquals(0, result.getJSONArray("failList").length());
        result = new JSONObject(call("requestRetryTransaction", null).getString("jsonData"));
        assertEquals(0, result.getJSONArray("successList").length());
    }
}
