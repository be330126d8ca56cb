// Stand-in for the T store (ONE store) in-app purchase plugin, com.skplanet.dodo.IapPlugin, which
// no registry serves; it is compiled with the main code. It holds the products of
// stubs/tstore-products.json (by app id) and the purchases made through it, and answers on the
// main thread in the plugin's JSON: {"method","result":{"code","message","txid","receipt","count",
// "product":[{"id","name","price","status":{"code"}}]}}, code "0000" on success; it prints each
// answer ("[T store] ..."). Commands:
// request_product_info, request_purchase_history, change_product_properties (subtract_points
// marks a purchase used: status PH00 becomes SP00). As a billing service it answers a payment
// UNPAID (code 9200) unless a test's own call to markPaid pays for that product; paid, it answers
// "0000" with a transaction id and a signed receipt, which the purchase server stand-in checks
// through isPaid. While a test's failConsumes(true) holds, change_product_properties fails (code
// 9500, no product) and marks nothing used.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin {

    public static final String PRODUCTS = "stubs/tstore-products.json";

    public static final String SUCCESS = "0000";
    public static final String UNPAID = "9200";
    public static final String NO_SUCH_PRODUCT = "9300";
    public static final String BAD_COMMAND = "9400";
    public static final String NOT_CHANGED = "9500";
    public static final String UNUSED = "PH00";
    public static final String USED = "SP00";

    public interface RequestCallback {
        void onResponse(IapResponse data);

        void onError(String reqId, String errCode, String errMsg);
    }

    private static JSONObject products;
    /** Purchase status ("PH00"/"SP00") by app id and product id. */
    private static final Map<String, String> purchases = new LinkedHashMap<>();
    /** The products a test paid for; each pays one payment. */
    private static final Set<String> paid = new HashSet<>();
    /** The payments made: transaction id to "signdata app product tid". */
    private static final Map<String, String> receipts = new HashMap<>();
    private static boolean consumesFail;

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean exited;

    /**
     * The T store plugin uses the mode to choose its development or release server, but this stub
     * ignores it; every plugin shares one static store.
     */
    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    /** The test's own call: the next payment for this product goes through. */
    public static synchronized void markPaid(String productId) {
        paid.add(productId);
    }

    /** The test's own call: while set, the store fails to mark a purchase used. */
    public static synchronized void failConsumes(boolean fail) {
        consumesFail = fail;
    }

    /** What the store's receipt check says: whether this receipt paid this payment (tid) of this product. */
    public static synchronized boolean isPaid(String txid, String signdata, String appId, String productId, String tid) {
        return (signdata + " " + appId + " " + productId + " " + tid).equals(receipts.get(txid));
    }

    public void exit() {
        exited = true;
    }

    public Bundle sendCommandRequest(String json, RequestCallback callback) {
        if (exited) {
            return null;
        }
        String reqId = UUID.randomUUID().toString();
        try {
            JSONObject command = new JSONObject(json);
            JSONObject param = command.getJSONObject("param");
            JSONArray ids = param.optJSONArray("product_id");
            answer(callback, command.getString("method"), command(command.getString("method"), param.getString("appid"),
                    param.optString("action"), ids == null ? new JSONArray() : ids));
        } catch (JSONException e) {
            main.post(() -> callback.onError(reqId, BAD_COMMAND, e.getMessage()));
        }
        return request(reqId);
    }

    public Bundle sendPaymentRequest(String appId, String productId, String name, String tid, String bpInfo,
                                     RequestCallback callback) {
        if (exited) {
            return null;
        }
        String reqId = UUID.randomUUID().toString();
        try {
            answer(callback, "purchase", pay(appId, productId, tid));
        } catch (JSONException e) {
            main.post(() -> callback.onError(reqId, BAD_COMMAND, e.getMessage()));
        }
        return request(reqId);
    }

    private static Bundle request(String reqId) {
        Bundle bundle = new Bundle();
        bundle.putString("req.id", reqId);
        return bundle;
    }

    private void answer(RequestCallback callback, String method, JSONObject result) throws JSONException {
        String content = new JSONObject().put("method", method).put("result", result).toString();
        System.out.println("[T store] " + content);
        main.post(() -> callback.onResponse(new IapResponse(content)));
    }

    private static JSONObject result(String code, String message, JSONArray list) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("txid", "").put("receipt", "")
                .put("count", list.length()).put("product", list);
    }

    private static synchronized JSONArray productsOf(String appId) throws JSONException {
        if (products == null) {
            try {
                products = new JSONObject(new String(Files.readAllBytes(Paths.get(PRODUCTS)), StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                throw new JSONException(e.getMessage());
            }
        }
        return products.optJSONArray(appId);
    }

    private static JSONObject find(JSONArray list, String productId) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(productId)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static synchronized JSONObject command(String method, String appId, String action, JSONArray ids)
            throws JSONException {
        if (!method.matches("request_product_info|request_purchase_history|change_product_properties")) {
            throw new JSONException("No method " + method + ".");
        }
        if (method.equals("change_product_properties") && !action.equals("subtract_points")) {
            return result(BAD_COMMAND, "No action " + action + ".", new JSONArray());
        }
        if (method.equals("change_product_properties") && consumesFail) {
            return result(NOT_CHANGED, "The purchases could not be marked used.", new JSONArray());
        }
        JSONArray all = productsOf(appId);
        if (all == null) {
            return result(NO_SUCH_PRODUCT, "No app " + appId + ".", new JSONArray());
        }
        Set<String> asked = new HashSet<>();
        for (int i = 0; i < ids.length(); i++) {
            asked.add(ids.getString(i));
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject product = new JSONObject(all.getJSONObject(i).toString());
            String key = appId + " " + product.getString("id");
            if (method.equals("request_product_info")) {
                list.put(product);
            } else if ((asked.isEmpty() || asked.contains(product.getString("id"))) && purchases.containsKey(key)) {
                if (method.equals("change_product_properties")) {
                    purchases.put(key, USED);
                }
                list.put(product.put("status", new JSONObject().put("code", purchases.get(key))));
            }
        }
        return result(SUCCESS, "Success", list);
    }

    private static synchronized JSONObject pay(String appId, String productId, String tid) throws JSONException {
        JSONArray all = productsOf(appId);
        JSONObject product = all == null ? null : find(all, productId);
        if (product == null) {
            return result(NO_SUCH_PRODUCT, "No product " + productId + " in " + appId + ".", new JSONArray());
        }
        if (!paid.remove(productId)) {
            return result(UNPAID, "Payment of " + productId + " has not been made.", new JSONArray());
        }
        String txid = "TX" + UUID.randomUUID().toString().replace("-", "");
        String signdata = UUID.randomUUID().toString();
        receipts.put(txid, signdata + " " + appId + " " + productId + " " + tid);
        purchases.put(appId + " " + productId, UNUSED);
        return result(SUCCESS, "Success", new JSONArray().put(product)).put("txid", txid).put("receipt", signdata);
    }
}
