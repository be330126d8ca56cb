/*
 * Runs Unity's purchase schemes for the store code ONGATE, where no store screen opens and the
 * purchase server alone decides whether a payment is paid, through markNextPaid, markPaid and
 * failNextVerification. start() opens the library's purchase-log repository and deletes U1001's
 * logs before initializing, setting the store code and logging in as guest. call() sends each
 * scheme through host.exec and returns the first message Unity gets after it. keptLogs() counts
 * the PURCHASED logs left for U1001, so 0 means every purchase was finished.
 */
package com.pridalio.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.internal.RepositoryMaster;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.pridalio.example.UnityHost;
import com.pridalio.gamebase.communicator.UnityMessageReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The purchase jobs through Unity on the OnGate store (ONGATE), which only the purchase server charges. */
@RunWith(RobolectricTestRunner.class)
public class OnGatePurchaseTest {

    private final UnityHost host = new UnityHost();
    private int handle = 0;

    @Before
    public void start() throws Exception {
        host.start();
        // The library's purchase log is process-wide, and each test's gateway names its user U1001 again.
        RepositoryMaster.open(RuntimeEnvironment.getApplication());
        // Each PURCHASED log for U1001 is deleted by its paymentSeq, so counts start at 0.
        for (PurchaseLog log : logs().getListBy(PurchaseStatus.PURCHASED, new UserSession("U1001"))) {
            logs().delete(log.getPaymentSeq());
        }
        for (String plugin : new String[] {"GamebasePlugin", "GamebaseAuthPlugin", "GamebasePurchasePlugin"}) {
            host.exec("init com.pridalio.gamebase.gamebaseplugin." + plugin);
        }
        call("initialize", "{\"appID\":\"sample-app\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\",\"displayLanguageCode\":\"en\"}");
        UnityMessageReceiver.getSync("{\"scheme\":\"gamebase://setStoreCode\",\"jsonData\":\"ONGATE\"}");
        assertNull(error(call("login", "{\"providerName\":\"guest\"}")));
    }

    /** Sends an async scheme as Unity does and returns Unity's answer to it. */
    private JSONObject call(String scheme, String jsonData) throws Exception {
        int sent = UnityHost.sent().size();
        JSONObject message = new JSONObject().put("scheme", "gamebase://" + scheme).put("handle", ++handle)
                .put("gameObjectName", "GamebaseAsyncObject").put("requestMethodName", "OnAsyncEvent");
        // Without jsonData, the key is left out of the message.
        host.exec("async " + (jsonData == null ? message : message.put("jsonData", jsonData)));
        // At most 250 waits of 0.02 s, which is 5 s; if nothing came, get(sent) throws and the
        // test fails.
        for (int i = 0; i < 250 && UnityHost.sent().size() == sent; i++) {
            host.waitFor(0.02);
        }
        String line = UnityHost.sent().get(sent);
        return new JSONObject(line.substring(line.indexOf(": ") + 2));
    }

    private static JSONObject error(JSONObject answer) throws Exception {
        String error = answer.getString("gamebaseError");
        return error.isEmpty() ? null : new JSONObject(error);
    }

    private static PurchaseLogDaoHelper logs() {
        // A helper is created on each call, and they all read the same process-wide log.
        return PurchaseLogDaoHelperFactory.createInstance();
    }

    /** The purchase logs the library keeps for the user. */
    private static int keptLogs() {
        return logs().getListBy(PurchaseStatus.PURCHASED, new UserSession("U1001")).size();
    }

    @Test
    public void anUnpaidPurchaseReachesUnityAsTheCashError() throws Exception {
        // With no payment marked, the error reaching Unity is code 4004, and no log is kept.
        JSONObject error = error(call("requestPurchase", "{\"itemSeq\":1001}"));
        assertEquals("com.pridalio.android.gamebase.purchase.iap.PurchaseIAPAdapter", error.getString("domain"));
        assertEquals(4004, error.getInt("code"));
        assertEquals(0, keptLogs());
    }

    @Test
    public void aPaidPurchaseGivesTheReceipt() throws Exception {
        // Only the next payment counts as paid.
        host.purchase.markNextPaid();
        JSONObject receipt = new JSONObject(call("requestPurchase", "{\"itemSeq\":1002}").getString("jsonData"));
        assertEquals(1002, receipt.getLong("itemSeq"));
        assertEquals(host.purchase.lastPaymentSeq(), receipt.getString("paymentSeq"));
        assertTrue(receipt.getString("purchaseToken").length() > 0);
        // A finished purchase leaves no log behind.
        assertEquals(0, keptLogs());
    }

    @Test
    public void aConnectionFailKeepsTheLogAndTheRetryFinishesIt() throws Exception {
        host.purchase.failNextVerification();
        // With verification failing, Unity gets 4201, and the purchase stays logged (1) for a
        // retry.
        assertEquals(4201, error(call("requestPurchase", "{\"itemSeq\":1001}")).getInt("code"));
        assertEquals(1, keptLogs());
        // Marks the very payment that failed, so that the retry can verify it.
        host.purchase.markPaid(host.purchase.lastPaymentSeq());
        // The retry lists that payment in successList with a token and removes its log.
        JSONObject result = new JSONObject(call("requestRetryTransaction", null).getString("jsonData"));
        JSONObject finished = result.getJSONArray("successList").getJSONObject(0);
        assertEquals(host.purchase.lastPaymentSeq(), finished.getString("paymentSeq"));
        assertTrue(finished.getString("purchaseToken").length() > 0);
        assertEquals(0, result.getJSONArray("failList").length());
        assertEquals(0, keptLogs());
    }

    @Test
    public void purchasableItemsAreTheCatalogsItemsOnSale() throws Exception {
        JSONArray items = new JSONArray(call("requestItemListPurchasable", null).getString("jsonData"));
        assertEquals(2, items.length());
        // Items come back in catalog order: gems_100 first, then the item named 550 Gems.
        assertEquals("gems_100", items.getJSONObject(0).getString("marketItemId"));
        assertEquals("550 Gems", items.getJSONObject(1).getString("itemName"));
    }
}
