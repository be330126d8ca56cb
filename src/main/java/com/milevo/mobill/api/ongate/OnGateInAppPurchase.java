/*
 * Runs OnGate purchases without a store purchase screen, with each step of the inherited flow
 * passing straight to the next through statusCallback. Initialization leads to queryInventory,
 * which builds a Payload, and launchPurchaseFlow goes directly to verifySignature. The server
 * verification is the only network step, and its answer decides whether the local purchase log is
 * dropped and what reaches callback. processesIncompletePurchases later re-verifies, in one batch,
 * every log still marked PURCHASED for the current user and deletes the logs the server settled.
 * Item details are echoed from the caller's list rather than looked up.
 */
package com.milevo.mobill.api.ongate;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.core.AbstractInAppPurchase;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.core.InAppResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnGateInAppPurchase extends AbstractInAppPurchase {
    private static final String TAG = "[OnGateInAppPurchase]";
    /**
     * Source error code that verifySignature turns into the OnGate cash-insufficient error before
     * it reaches the caller.
     */
    public static final int FAIL_INSUFFICIENT_SERVER_CODE = 3402;

    public OnGateInAppPurchase(AbstractInAppRequester requester) {
        super(requester);
    }

    @Override
    public void initializeInappHelper() {
        // If the purchase started during initialization, the flow continues through
        // statusCallback; otherwise only apiCallback, if set, hears a plain success.
        if (purchaseInInitialize) {
            statusCallback.onInitializeInappHelper();

        } else {
            if (apiCallback != null) {
                apiCallback.onCallback(new InAppResult(true, 0, "success"), null);
            }
        }
    }

    @Override
    public void queryInventory() {
        // The payment seq comes from the current payment and the session is read at call time, so
        // payment must be set before this step.
        statusCallback.needsLaunchPurchaseFlow(
                new Payload(payment.getPaymentSeq(), InAppConfigurationManager.getInstance().getUserSession()));
    }

    @Override
    public void launchPurchaseFlow(Payload payload) {
        // No store screen is opened: the payload goes straight to verification, with null in place
        // of a store receipt and signature.
        statusCallback.needsVerificationSignature(payload, null, null);
    }

    @Override
    public void verifySignature(final Payload payload, Object...params) {
        JSONObject verifyOption = new JSONObject();
        try {
            verifyOption.put("verifyType", AbstractInAppRequester.VerifyType.PURCHASE);
            verifyOption.put("paymentSeq", payload.getPaymentSeq());
            verifyOption.put("userKey", payload.getUserSession().getUserId());
            verifyOption.put("userChannel", payload.getUserSession().getUserChannel());
            // org.json removes a key whose value is put as null, so receipt and signature are
            // absent from the request body.
            verifyOption.put("receipt", null);
            verifyOption.put("signature", null);
            verifyOption.put("currency", payment.getCurrency());
            verifyOption.put("price", payment.getPrice());
        } catch (JSONException e) {
            throw new InAppRuntimeException(e.getMessage());
        }

        requester.requestVerification(verifyOption, new InAppCallback<JsonElement>() {
            @Override
            public void onCallback(INEResult result, JsonElement callbackData) {
                // Any answer but the server's 2110 (its source error code) drops the local purchase
                // log, success included; only 2110 keeps it for retry by processesIncompletePurchases.
                if (result.getSourceErrorCode() != FAIL_CONNECTION_SERVER_CODE) {
                    statusCallback.needsDeletePurchaseLog(payload.getPaymentSeq());
                }

                if (!result.isSuccess()) {
                    // Only code 3402 is rewritten. For example, a 3402 failure reaches callback
                    // with the cash-insufficient error code and message, while any other failure
                    // passes through unchanged with its data.
                    if ((result.getSourceErrorCode() == FAIL_INSUFFICIENT_SERVER_CODE)) {
                        result = new InAppResult(false,
                                InAppExceptionType.INAPP_ONGATE_CASH_INSUFFICIENT_ERROR.getErrorCode(),
                                InAppExceptionType.INAPP_ONGATE_CASH_INSUFFICIENT_ERROR.getMessage());
                    }

                    callback.onCallback(result, callbackData);
                } else {
                    JSONObject jsonVerifyResult = null;
                    try {
                        // The server data is re-read as an org.json object; if parsing fails, the
                        // error is only logged and callback still gets the success result with
                        // null data.
                        jsonVerifyResult = new JSONObject(callbackData.toString());
                    } catch (JSONException e) {
                        Logger.e(e);
                    }

                    callback.onCallback(result, jsonVerifyResult);
                }
            }
        });
    }

    @Override
    public void consumePurchase(Payload payload, Object... params) {}

    @Override
    public void verifyReceipt(Payload payload, Object... params) {}

    @Override
    public void queryItemDetails(Activity currentActivity, final JSONArray items, final INECallback callback) {
        // Runs on the UI thread and calls back from there. No store is queried, so the callback
        // gets success with the caller's own item fields.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONArray itemDetails = new JSONArray();

                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);

                    // Missing fields fall back to the opt defaults (0 for itemSeq and price, an
                    // empty string for the text fields), so every output item carries all five
                    // keys.
                    Long itemSeq = item.optLong("itemSeq");
                    String itemName = item.optString("itemName");
                    String marketItemId = item.optString("marketItemId");
                    Long price = item.optLong("price");
                    String currency = item.optString("currency");

                    JSONObject each = new JSONObject();
                    try {
                        each.put("itemSeq", itemSeq);
                        each.put("itemName", itemName);
                        each.put("marketItemId", marketItemId);
                        each.put("price", price);
                        each.put("currency", currency);
                    } catch (JSONException e) {
                        throw new InAppRuntimeException(e.getMessage());
                    }

                    itemDetails.put(each);
                }

                callback.onCallback(new InAppResult(true, 0, "success"), itemDetails);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void processesIncompletePurchases(Activity currentActivity, final INECallback callback, JsonElement queryItemsResult) {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray needsVerifyList = getNeedsVerifyList();

                    requester.requestMultipleVerification(needsVerifyList, new InAppCallback<JsonElement>() {
                        @Override
                        public void onCallback(INEResult result, JsonElement callbackData) {
                            // A failed batch request is passed on as is, and no purchase log is
                            // touched.
                            if (!result.isSuccess()) {
                                callback.onCallback(result, callbackData);
                            } else {
                                try {
                                    JSONArray responseList;

                                    responseList = new JSONArray(callbackData.toString());

                                    JSONObject classifiedObject = classifyList(responseList);

                                    List<JSONObject> successList = (List<JSONObject>) classifiedObject.get("successList");
                                    List<JSONObject> failList = (List<JSONObject>) classifiedObject.get("failList");
                                    JSONObject toReturnResult = new JSONObject();

                                    // Only logs whose server code is not 2110 are deleted. Entries
                                    // with 2110 stay PURCHASED and are sent again on the next
                                    // call.
                                    deletePurchaseLog(successList);

                                    // toReturnResult starts empty and is passed with both lists to
                                    // setResultForProcessesIncompletePurchases; whatever that
                                    // leaves in it is what callback receives.
                                    setResultForProcessesIncompletePurchases(toReturnResult, successList, failList);

                                    // make to json and return
                                    callback.onCallback(new InAppResult(true, 0, "success"), toReturnResult);
                                } catch (JSONException e) {
                                    throw new InAppRuntimeException(e.getMessage());
                                }
                            }
                        }
                    });

                } catch (JSONException e) {
                    throw new InAppRuntimeException(e.getMessage());
                }
            }
        });
    }

    /**
     * Builds one verification entry per PURCHASED log of the current user; with no such logs, the
     * array is empty and the batch request is still made. Each entry takes userChannel and userKey
     * from the current session, not from the log. The receipt, currency and price keys are left
     * out, because putting null removes them.
     */
    private JSONArray getNeedsVerifyList() throws JSONException {
        JSONArray verifyInfoList = new JSONArray();
        List<PurchaseLog> needsVerifiyList = null;
        JSONObject verifyInfo = null;

        PurchaseLogDaoHelper daoHelper = PurchaseLogDaoHelperFactory.createInstance();
        UserSession userSession = InAppConfigurationManager.getInstance().getUserSession();

        needsVerifiyList = daoHelper.getListBy(PurchaseStatus.PURCHASED, userSession);

        for (PurchaseLog purchase : needsVerifiyList) {
            verifyInfo = new JSONObject();

            verifyInfo.put("verifyType", AbstractInAppRequester.VerifyType.PURCHASE);
            verifyInfo.put("paymentSeq", purchase.getPaymentSeq());
            verifyInfo.put("userChannel", userSession.getUserChannel());
            verifyInfo.put("userKey", userSession.getUserId());

            verifyInfo.put("receipt", null);
            verifyInfo.put("currency", null);
            verifyInfo.put("price", null);

            verifyInfoList.put(verifyInfo);
        }

        return verifyInfoList;
    }

    /**
     * Splits the batch answer by each entry's code string. Exactly "2110" goes to failList;
     * anything else, including a missing code read as an empty string, counts as success. An entry
     * without paymentSeq throws JSONException and aborts the whole batch. Optional fields missing
     * from the answer stay absent, and currency and price are never present.
     */
    private JSONObject classifyList(JSONArray responseList) throws JSONException {
        List<JSONObject> successList = new ArrayList<JSONObject>();
        List<JSONObject> failList = new ArrayList<JSONObject>();

        for (int i = 0; i < responseList.length(); i++) {
            JSONObject object = (JSONObject) responseList.get(i);

            String code = object.optString("code");

            String paymentSeq = object.getString("paymentSeq");

            JSONObject returnItem = new JSONObject();
            returnItem.put("paymentSeq", paymentSeq);
            returnItem.put("purchaseToken", object.opt("purchaseToken"));
            returnItem.put("itemSeq", object.opt("itemSeq"));
            returnItem.put("marketItemId", object.opt("marketItemId"));
            returnItem.put("currency",null);
            returnItem.put("price",null);

            if (!code.equals("2110")) {
                successList.add(returnItem);
            } else {
                failList.add(returnItem);
            }
        }

        // The two Java lists are handed back under successList and failList, and
        // processesIncompletePurchases casts them back out.
        JSONObject result = new JSONObject();
        result.put("successList", successList);
        result.put("failList", failList);

        return result;
    }
}
