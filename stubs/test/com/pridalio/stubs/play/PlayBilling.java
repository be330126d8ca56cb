// Stand-in for Google Play's in-app billing service and its purchase screen, which are not served
// here. install() binds it through Robolectric for the app's bindService of Play's billing intent,
// as the Play store would be bound. It holds the items of stubs/purchase-items.json (the purchase
// server's catalog) with their prices, the purchases the user owns, and consumes them. A purchase
// through its buy intent answers UNPAID (the payment does not go through: response 6, error)
// unless a test's own call to markPaid pays it; a paid purchase is owned, its data carries the
// developer payload it was given and is signed with this stand-in's key, which install() gives
// the purchase server stand-in to verify with.
package com.pridalio.stubs.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.pridalio.stubs.iap.PurchaseServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Currency;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PlayBilling extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PLAY_PACKAGE = "com.android.vending";
    /** The action of the purchase screen a buy intent opens. */
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ITEM_UNAVAILABLE = 4;
    static final int ERROR = 6;
    static final int ITEM_ALREADY_OWNED = 7;
    static final int ITEM_NOT_OWNED = 8;

    private final Map<String, JSONObject> items = new LinkedHashMap<>();
    /** Owned purchases by SKU: purchase data, signature and token. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private final Set<Integer> answered = new HashSet<>();
    private final KeyPair keys;
    private boolean paid;
    private int buys;

    public PlayBilling() throws Exception {
        JSONArray catalog = new JSONObject(new String(Files.readAllBytes(Paths.get(PurchaseServer.CATALOG)), StandardCharsets.UTF_8))
                .getJSONArray("items");
        for (int i = 0; i < catalog.length(); i++) {
            items.put(catalog.getJSONObject(i).getString("marketItemId"), catalog.getJSONObject(i));
        }
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    /** Binds this service for Play's billing intent and gives the purchase server Play's key. */
    public PlayBilling install(PurchaseServer server) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND_ACTION).setPackage(PLAY_PACKAGE), new ComponentName(PLAY_PACKAGE, getClass().getName()), this);
        server.setGooglePlayKey(keys.getPublic());
        return this;
    }

    /** The test's own call: the user pays the next purchase answered on the purchase screen. */
    public synchronized void markPaid() {
        paid = true;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only "inapp" is supported here. Google Play also answers OK for "subs" at API version 3
        // and up, where this stub answers BILLING_UNAVAILABLE.
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                JSONObject item = items.get(sku);
                if (item != null) {
                    // Prices are always formatted in the US locale, and the details carry no
                    // description. Google Play formats prices for the user's locale and includes a
                    // description.
                    NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
                    format.setCurrency(Currency.getInstance(item.getString("currency")));
                    details.add(new JSONObject().put("productId", sku).put("type", type).put("title", item.getString("itemName"))
                            .put("price", format.format(item.getDouble("price")))
                            .put("price_amount_micros", Math.round(item.getDouble("price") * 1000000))
                            .put("price_currency_code", item.getString("currency")).toString());
                }
            }
        } catch (JSONException e) {
            return answer(ERROR);
        }
        Bundle answer = answer(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!items.containsKey(sku)) {
            return answer(ITEM_UNAVAILABLE);
        }
        if (owned.containsKey(sku)) {
            return answer(ITEM_ALREADY_OWNED);
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent screen = new Intent(PURCHASE_ACTION).setPackage(PLAY_PACKAGE).putExtra("buy", ++buys)
                .putExtra("packageName", packageName).putExtra("productId", sku).putExtra("developerPayload", developerPayload);
        Bundle answer = answer(OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, buys, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /**
     * The type and continuation token are ignored, so every owned purchase comes back in one page
     * with no INAPP_CONTINUATION_TOKEN. Google Play lists only purchases of the type asked for and
     * may page them.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle answer = answer(OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            if (purchase.getValue()[2].equals(purchaseToken)) {
                owned.remove(purchase.getKey());
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    /** The buy intent of the purchase screen the activity opened last, or null. */
    public static Intent screen(Activity activity) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        return request == null ? null : shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
    }

    /**
     * The user on the purchase screen over the activity: "buy" confirms (paid only if marked),
     * "cancel" backs out, "close" confirms but the app is closed before the answer reaches it.
     * Returns false when no purchase screen waits for an answer there.
     */
    public synchronized boolean answerScreen(Activity activity, String action) throws Exception {
        Intent screen = screen(activity);
        if (screen == null || !answered.add(screen.getIntExtra("buy", 0))) {
            return false;
        }
        Intent result = action.equals("cancel") ? new Intent().putExtra("RESPONSE_CODE", USER_CANCELED) : pay(screen);
        if (action.equals("close")) {
            activity.finish();
        } else {
            shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                    action.equals("cancel") ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        }
        return true;
    }

    private Intent pay(Intent screen) throws JSONException, GeneralSecurityException {
        if (!paid) {
            return new Intent().putExtra("RESPONSE_CODE", ERROR);
        }
        paid = false;
        String token = UUID.randomUUID().toString();
        String data = new JSONObject().put("orderId", "GPA.0000-" + buys).put("packageName", screen.getStringExtra("packageName"))
                .put("productId", screen.getStringExtra("productId")).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("developerPayload", screen.getStringExtra("developerPayload"))
                .put("purchaseToken", token).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        owned.put(screen.getStringExtra("productId"), new String[] {data, signature, token});
        return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    private static Bundle answer(int responseCode) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        return answer;
    }
}
