// Stand-in for the in-app purchase server ("mobill"), which is not rebuilt here: HTTP on
// 127.0.0.1. It holds the item catalogs of stubs/purchase-items.json and purchase-items-ts.json
// (the T store app), gives each reservation a
// payment sequence, keeps the verified purchases each user has not consumed, and accepts logs.
// As a billing service it answers a verification UNPAID unless a test's own call to markPaid
// pays that payment; a T store (TS) payment is paid when the T store plugin stand-in says its
// receipt paid it. Shapes: ../shared/stand-ins.md.
// On the Google Play market (GG, the app of the catalog's googlePlayAppSeq) a payment is paid when
// its receipt is a purchase of the payment's item signed with Google Play's key, which the test
// gives through setGooglePlayKey (the billing stand-in's key).
package com.pridalio.stubs.iap;

import android.os.Bundle;

import com.skplanet.dodo.IapPlugin;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseServer {

    public static final String CATALOG = "stubs/purchase-items.json";
    /** The catalog of the T store (TS) app; its payments are paid by the T store plugin's receipt. */
    public static final String TS_CATALOG = "stubs/purchase-items-ts.json";
    /** The application meta-data key the library reads its server host from. */
    public static final String API_HOST_KEY = "com.pridalio.iap.config.apiHost";

    public static final int NO_SUCH_APP = 2000;
    public static final int NO_SUCH_ITEM = 2001;
    public static final int NOT_ON_SALE = 2002;
    public static final int NO_SUCH_PAYMENT = 2101;
    public static final int OTHER_USER = 2102;
    public static final int NOT_PAID = 2103;
    /** Connection fail: the library keeps the payment's log for a retry. */
    public static final int CONNECTION_FAIL = 2110;
    /** OnGate (ONGATE) charges the user's cash: its unpaid payment answers "not enough cash". */
    public static final int NOT_ENOUGH_CASH = 3402;

    private static final Pattern MARKET_PATH = Pattern.compile("/markets/([^/]+)/(reserve|verify|verify/multiple)");
    private static final Pattern ITEMS_PATH = Pattern.compile("/apps/([^/]+)/items");

    /** A payment the server reserved. */
    static class Payment {
        String paymentSeq;
        String market;
        String userKey;
        String marketAppId;
        JSONObject item;
        boolean paid;
        String purchaseToken;
    }

    /** An answer other than success: the server's code and message. */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final MockWebServer server = new MockWebServer();
    /** The catalogs by app sequence. */
    private final Map<String, JSONObject> catalogs = new LinkedHashMap<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private boolean nextPaid;
    private boolean nextVerificationFails;
    /** The logs the library sent, in order. */
    public final List<JSONObject> logs = new ArrayList<>();
    private int lastSeq = 0;
    private PublicKey googlePlayKey;
    private boolean verificationsDropped;

    public PurchaseServer() throws IOException, JSONException {
        for (String file : new String[] {CATALOG, TS_CATALOG}) {
            JSONObject catalog = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            catalogs.put(catalog.getString("appSeq"), catalog);
        }
    }

    /** Starts listening and points the app at this server through its meta-data. */
    public PurchaseServer start(Bundle metaData) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        metaData.putString(API_HOST_KEY, url());
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** The test's own call: the next payment reserved is paid (a store with no screen to wait on, like OnGate). */
    public synchronized void markNextPaid() {
        nextPaid = true;
    }

    /** The test's own call: the next verification answers 2110 (connection fail). */
    public synchronized void failNextVerification() {
        nextVerificationFails = true;
    }

    /** The payment sequence of the latest reservation, or null. */
    public synchronized String lastPaymentSeq() {
        return lastSeq == 0 ? null : String.valueOf(lastSeq);
    }

    /** Google Play's public key of the app, which GG receipts are signed with. */
    public synchronized void setGooglePlayKey(PublicKey key) {
        googlePlayKey = key;
    }

    /** The test's own call: the user paid this payment, so its verification goes through. */
    public synchronized void markPaid(String paymentSeq) {
        payments.get(paymentSeq).paid = true;
    }

    /** The test's own call: while set, the server is unreachable for verifications (the connection drops). */
    public synchronized void dropVerifications(boolean dropped) {
        verificationsDropped = dropped;
    }

    synchronized MockResponse answer(RecordedRequest request) {
        JSONObject reply = new JSONObject();
        try {
            String path = request.getRequestUrl().encodedPath();
            JSONObject body = "POST".equals(request.getMethod())
                    ? new JSONObject(request.getBody().readUtf8()) : new JSONObject();
            Matcher market = MARKET_PATH.matcher(path);
            Matcher itemsPath = ITEMS_PATH.matcher(path);
            Object result;
            if (verificationsDropped && market.matches() && !market.group(2).equals("reserve")) {
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
            } else if (market.matches() && market.group(2).equals("reserve")) {
                result = reserve(market.group(1), body);
            } else if (market.matches() && market.group(2).equals("verify")) {
                result = verify(market.group(1), body);
            } else if (market.matches()) {
                result = verifyAll(market.group(1), body.getJSONArray("verfiyPaymentList"));
            } else if (itemsPath.matches()) {
                result = items(itemsPath.group(1), "true".equals(request.getRequestUrl().queryParameter("isAllItem")));
            } else if (path.equals("/purchases/unconsumed")) {
                result = unconsumed(body.optString("userKey"));
            } else if (path.equals("/log")) {
                logs.add(body);
                result = null;
            } else {
                return new MockResponse().setResponseCode(404);
            }
            reply.put("code", 0).put("message", "SUCCESS");
            if (result != null) {
                reply.put("result", result);
            }
        } catch (Failure failure) {
            try {
                reply.put("code", failure.code).put("message", failure.getMessage());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(400).setBody(e.getMessage());
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toString());
    }

    private JSONObject checkApp(String appSeq) throws JSONException, Failure {
        for (JSONObject catalog : catalogs.values()) {
            if (appSeq.equals(catalog.getString("appSeq")) || appSeq.equals(catalog.optString("googlePlayAppSeq"))) {
                return catalog;
            }
        }
        throw new Failure(NO_SUCH_APP, "No app " + appSeq + ".");
    }

    private JSONObject findItem(JSONObject catalog, long itemSeq) throws JSONException, Failure {
        JSONArray items = catalog.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getLong("itemSeq") == itemSeq) {
                return items.getJSONObject(i);
            }
        }
        throw new Failure(NO_SUCH_ITEM, "No item " + itemSeq + ".");
    }

    private JSONObject reserve(String market, JSONObject body) throws JSONException, Failure {
        JSONObject catalog = checkApp(body.optString("appSeq"));
        JSONObject item = findItem(catalog, body.getLong("itemSeq"));
        if (!item.getBoolean("onSale")) {
            throw new Failure(NOT_ON_SALE, "Item " + item.getLong("itemSeq") + " is not on sale.");
        }
        Payment payment = new Payment();
        payment.paymentSeq = String.valueOf(++lastSeq);
        payment.market = market;
        payment.userKey = body.getString("userKey");
        payment.paid = nextPaid;
        nextPaid = false;
        payment.item = item;
        payment.marketAppId = catalog.getString("marketAppId");
        payments.put(payment.paymentSeq, payment);
        return new JSONObject().put("paymentSeq", payment.paymentSeq)
                .put("marketItemId", item.getString("marketItemId"))
                .put("marketAppId", catalog.getString("marketAppId"));
    }

    /** Verifies one payment of this market and user; a paid one becomes an unconsumed purchase. */
    private Payment check(String market, JSONObject body) throws JSONException, Failure {
        Payment payment = payments.get(body.optString("paymentSeq"));
        if (payment == null || !payment.market.equals(market)) {
            throw new Failure(NO_SUCH_PAYMENT, "No payment " + body.optString("paymentSeq") + " in " + market + ".");
        }
        if (!payment.userKey.equals(body.optString("userKey"))) {
            throw new Failure(OTHER_USER, "Payment " + payment.paymentSeq + " belongs to another user.");
        }
        if (!payment.paid && market.equals("GG")) {
            payment.paid = paidOnGooglePlay(payment, body);
        }
        if (!payment.paid && market.equals("TS")) {
            payment.paid = paidInTStore(payment, body.opt("receipt"));
        }
        if (!payment.paid) {
            throw new Failure(market.equals("ONGATE") ? NOT_ENOUGH_CASH : NOT_PAID, "Payment " + payment.paymentSeq + " has not been paid.");
        }
        if (payment.purchaseToken == null) {
            payment.purchaseToken = UUID.randomUUID().toString();
        }
        return payment;
    }

    /** The receipt is Google Play's purchase of the payment's item for this payment, signed with Play's key. */
    private boolean paidOnGooglePlay(Payment payment, JSONObject body) throws JSONException {
        if (googlePlayKey == null || body.optString("receipt").isEmpty()) {
            return false;
        }
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(googlePlayKey);
            signature.update(body.getString("receipt").getBytes(StandardCharsets.UTF_8));
            if (!signature.verify(Base64.getDecoder().decode(body.optString("signature")))) {
                return false;
            }
            // The developer payload is the library's Base64 JSON of the payment it was bought for.
            JSONObject purchase = new JSONObject(body.getString("receipt"));
            String payload = new String(Base64.getDecoder().decode(purchase.optString("developerPayload")), StandardCharsets.UTF_8);
            return purchase.getString("productId").equals(payment.item.getString("marketItemId"))
                    && new JSONObject(payload).optString("paymentSeq").equals(payment.paymentSeq);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** A T store receipt ({txid, signdata}, as an object or its JSON) counts as paid if the store says it paid this payment. */
    private static boolean paidInTStore(Payment payment, Object receipt) throws JSONException {
        JSONObject tstore = receipt instanceof String ? new JSONObject((String) receipt) : (JSONObject) receipt;
        return tstore != null && IapPlugin.isPaid(tstore.optString("txid"), tstore.optString("signdata"),
                payment.marketAppId, payment.item.getString("marketItemId"), payment.paymentSeq);
    }

    private JSONObject receipt(Payment payment) throws JSONException {
        return new JSONObject().put("paymentSeq", payment.paymentSeq)
                .put("purchaseToken", payment.purchaseToken)
                .put("itemSeq", payment.item.getLong("itemSeq"))
                .put("currency", payment.item.getString("currency"))
                .put("price", payment.item.getDouble("price"));
    }

    private JSONObject verify(String market, JSONObject body) throws JSONException, Failure {
        if (nextVerificationFails) {
            nextVerificationFails = false;
            throw new Failure(CONNECTION_FAIL, "Connection to the market failed.");
        }
        return receipt(check(market, body));
    }

    private JSONArray verifyAll(String market, JSONArray list) throws JSONException {
        JSONArray answers = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject body = list.getJSONObject(i);
            JSONObject answer = new JSONObject().put("code", 0).put("paymentSeq", body.optString("paymentSeq"))
                    .put("consumeNecessity", "PURCHASE".equals(body.optString("verifyType")));
            Payment payment = payments.get(body.optString("paymentSeq"));
            if (payment != null) {
                answer.put("marketItemId", payment.item.getString("marketItemId")).put("itemSeq", payment.item.getLong("itemSeq"));
            }
            try {
                answer.put("purchaseToken", check(market, body).purchaseToken);
            } catch (Failure failure) {
                answer.put("code", failure.code);
            }
            answers.put(answer);
        }
        return answers;
    }

    private JSONObject items(String appSeq, boolean all) throws JSONException, Failure {
        JSONObject catalog = checkApp(appSeq);
        JSONArray list = new JSONArray();
        JSONArray items = catalog.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (all || item.getBoolean("onSale")) {
                list.put(new JSONObject().put("itemSeq", item.getLong("itemSeq")).put("itemName", item.getString("itemName"))
                        .put("marketItemId", item.getString("marketItemId")).put("price", item.getDouble("price"))
                        .put("currency", item.getString("currency")));
            }
        }
        return new JSONObject().put("marketAppId", catalog.getString("marketAppId")).put("itemList", list);
    }

    private JSONArray unconsumed(String userKey) throws JSONException {
        JSONArray list = new JSONArray();
        for (Payment payment : payments.values()) {
            if (payment.userKey.equals(userKey) && payment.purchaseToken != null) {
                list.put(receipt(payment));
            }
        }
        return list;
    }
}
