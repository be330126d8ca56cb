/*
 * Simulates a store so the shared purchase flow can run end to end without one, using the base
 * class's payment, activity, requester and callbacks. Each step ends by calling a statusCallback
 * hook that leads to the next step. queryInventory builds a Payload and asks for the purchase
 * flow. launchPurchaseFlow shows a confirm dialog whose OK button yields a fixed receipt and the
 * test price. verifySignature moves straight on to consumption, and consumePurchase returns the
 * same receipt at once. verifyReceipt then posts it to the server and deletes the log.
 * processesIncompletePurchases separately resends the current user's logged purchases in one
 * batch.
 */
package com.milevo.mobill.api.local;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.R;
import com.milevo.mobill.api.core.AbstractInAppPurchase;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.core.InAppResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.Payment;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.JsonHelper;
import com.milevo.mobill.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 테스트를 위한 Local API의 구현
 */
class LocalInAppPurchase extends AbstractInAppPurchase {
    private static final String TAG = "[LocalInAppPurchase]";

    /**
     * Every local purchase gets this currency and price; purchaseFinishedListener writes them onto
     * the shared payment before verification starts.
     */
    private static final String TEST_CURRENCY = "USD";
    private static final Float TEST_PRICE = 0.99f;

    /**
     * The same fixed receipt is returned for both the purchase and the consume step.
     */
    private static final String TEST_MARKET_MOCK_RECEIPT = "receipt";

    public LocalInAppPurchase(AbstractInAppRequester requester) {
        super(requester);
    }

    @Override
    public void initializeInappHelper() {
        Logger.d("LocalInAppPurchase.initializeInappHelper()");
        // When purchaseInInitialize is set, initialization continues into the purchase flow.
        // Otherwise success is reported to apiCallback if one is registered; with neither, nothing
        // is reported.
        if (purchaseInInitialize) {
            statusCallback.onInitializeInappHelper();
        } else if (apiCallback != null) {
            apiCallback.onCallback(new InAppResult(true, 0, "success"), null);
        }
    }

    @Override
    public void queryInventory() {
        Logger.d("LocalInAppPurchase.queryInventory()");
        // There is no store inventory to check, so the flow always goes on to a purchase. Payment
        // must already be set here, because its paymentSeq keys the payload.
        Payload mPayload = new Payload(payment.getPaymentSeq(), InAppConfigurationManager.getInstance().getUserSession());
        statusCallback.needsLaunchPurchaseFlow(mPayload);
    }

    @Override
    public void launchPurchaseFlow(Payload payload) {
        Logger.d("LocalInAppPurchase.launchPurchaseFlow()");
        // The payload travels as an encoded string and is decoded again in
        // purchaseFinishedListener.
        showPurchaseComponent(getEncodedPayloadString(payload), purchaseFinishedListener);
    }

    @Override
    public void consumePurchase(Payload payload, Object... args) {
        Logger.d("LocalInAppPurchase.consumePurchase()");
        // Consumption finishes synchronously on the calling thread, before this method returns.
        consumeAsync(getEncodedPayloadString(payload), consumedFinishedListener);
    }

    // launchPurchasedFlow에서 넘어온 데이터의 리스너
    private LocalPurchasedFinishedListener purchaseFinishedListener = new LocalPurchasedFinishedListener() {
        @Override
        public void onCallback(String encodedPayload, String receipt) {
            Logger.d("[LocalInAppPurchase]LocalPurchasedFinishedListener.onCallback");
            payment.setCurrency(TEST_CURRENCY);
            payment.setPrice(TEST_PRICE);

            Payload sPayload = getPayloadByEncodedValue(encodedPayload);
            // Receipt and payment JSON become the two extra arguments that verifySignature insists
            // on. The JSON carries the test currency and price that were just set.
            statusCallback.needsVerificationSignature(sPayload, receipt, payment.toString());
        }
    };

    // consumeAsync에서 넘어온 데이터의 리스너
    private LocalConsumedFinishedListener consumedFinishedListener = new LocalConsumedFinishedListener() {
        @Override
        public void onCallback(String encodedPayload, String receipt) {
            Payload mPayload = getPayloadByEncodedValue(encodedPayload);
            // The payment JSON is passed as the second argument, and verifyReceipt parses args[1]
            // back into a Payment.
            statusCallback.needsVerificationReceipt(mPayload, receipt, payment.toString());
        }
    };

    interface LocalPurchasedFinishedListener {
        void onCallback(String encodedPayload, String receipt);
    }

    interface LocalConsumedFinishedListener {
        void onCallback(String encodedPayload, String receipt);
    }

    /**
     * 게임 결제 프로세스 생략. 1000ms 지연 후 TEST_MARKET_MOCK_RECEIPT 값을 돌려준다
     */
    private void showPurchaseComponent(final String encodedPayload, final LocalPurchasedFinishedListener listener) {
        // The dialog is built on the UI thread. The one-second pause runs there before the dialog
        // appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.com_pridalio_iap_title_dialog_purchase);
                    builder.setMessage(R.string.com_pridalio_iap_notify_purchase_complete);
                    // The dialog can't be cancelled, so OK is its only exit and the only path that
                    // reaches the listener.
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Logger.d("[LocalInAppPurchase]OK Clicked.");
                            listener.onCallback(encodedPayload, TEST_MARKET_MOCK_RECEIPT);
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                } catch (InterruptedException e) {
                    Logger.e(e);
                }
            }
        });
    }

    /**
     * 테스트 속도 향상을 위해 하드코딩된 TEST_MARKET_MOCK_RECEIPT 값을 돌려준다
     */
    private void consumeAsync(final String encodedPayload, final LocalConsumedFinishedListener listener) {
        // The receipt is returned immediately, with no thread hop or delay.
        listener.onCallback(encodedPayload, TEST_MARKET_MOCK_RECEIPT);
    }

    /**
     * The local store has no activity result or lifecycle work, so these hooks only log, and
     * onRestart does nothing at all.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("LocalInAppPurchase.onActivityResult()");
    }

    @Override
    public void onDestroy() {
        Logger.d("LocalInAppPurchase.onDestroy()");
    }

    @Override
    public void onResume() {
        Logger.d("LocalInAppPurchase.onResume()");
    }

    @Override
    public void onRestart() {

    }

    /**
     * The local store has no catalog of its own, so the server's items are answered as they are,
     * in the shape the other stores answer. A missing item list gives an empty one.
     */
    @Override
    public void queryItemDetails(Activity activity, final JSONArray items, final INECallback callback) {
        // The callback runs on the given activity's UI thread. Missing fields fall back to the opt
        // defaults, for example {"itemSeq":7,"itemName":"Gem"} becomes itemSeq 7, itemName "Gem",
        // marketItemId "" and currency "". Price is left out because putting a null value removes
        // the key.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONArray itemDetails = new JSONArray();

                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);

                    JSONObject each = new JSONObject();
                    try {
                        each.put("itemSeq", item.optLong("itemSeq"));
                        each.put("itemName", item.optString("itemName"));
                        each.put("marketItemId", item.optString("marketItemId"));
                        each.put("price", item.opt("price"));
                        each.put("currency", item.optString("currency"));
                    } catch (JSONException e) {
                        // A failing put surfaces as an unchecked InAppRuntimeException out of the
                        // UI-thread runnable.
                        throw new InAppRuntimeException(e.getMessage());
                    }

                    itemDetails.put(each);
                }

                callback.onCallback(new InAppResult(true, 0, "success"), itemDetails);
            }
        });
    }

    /**
     * Sends the current user's own purchase logs, PURCHASED and CONSUMED, for verification in one
     * call, deletes the logs of those classified as success and reports both lists. As with the
     * other stores, only code 2110 (connection fail) counts as fail and keeps its log for a later
     * retry. There is nothing to consume in the local store.
     */
    @Override
    public void processesIncompletePurchases(Activity activity, final INECallback callback, JsonElement queryItemsResult) {
        final JSONArray targets;
        try {
            // The PURCHASED list and then the CONSUMED list are passed to concat, so both kinds go
            // out in a single request.
            targets = JsonHelper.concat(getNeedsVerifyList(PurchaseStatus.PURCHASED), getNeedsVerifyList(PurchaseStatus.CONSUMED));
        } catch (JSONException e) {
            throw new InAppRuntimeException(e.getMessage());
        }

        // With nothing to retry, the server is not called.
        if (targets.length() == 0) {
            JSONObject toReturnResult = new JSONObject();
            // The empty case still gives the caller the same result shape, with two empty lists.
            setResultForProcessesIncompletePurchases(toReturnResult, new ArrayList<JSONObject>(), new ArrayList<JSONObject>());
            callback.onCallback(new InAppResult(true, 0, "success"), toReturnResult);
            return;
        }

        try {
            requester.requestMultipleVerification(targets, new InAppCallback<JsonElement>() {
                @Override
                public void onCallback(INEResult result, JsonElement callbackData) {
                    // If the whole request fails, the result is passed through unchanged and no
                    // log is deleted.
                    if (!result.isSuccess()) {
                        callback.onCallback(result, callbackData);
                        return;
                    }

                    try {
                        // Each reply element needs a string paymentSeq. If it is missing,
                        // getString throws, and that surfaces as an InAppRuntimeException inside
                        // this callback.
                        JSONArray responseList = new JSONArray(callbackData.toString());
                        List<JSONObject> successList = new ArrayList<JSONObject>();
                        List<JSONObject> failList = new ArrayList<JSONObject>();

                        for (int i = 0; i < responseList.length(); i++) {
                            JSONObject each = responseList.getJSONObject(i);
                            String paymentSeq = each.getString("paymentSeq");
                            // The reply has no price, so it is taken from the entry that was sent.
                            JSONObject sent = pickOutByPaymentSeq(targets, paymentSeq);

                            JSONObject returnItem = new JSONObject();
                            returnItem.put("paymentSeq", paymentSeq);
                            returnItem.put("purchaseToken", each.opt("purchaseToken"));
                            returnItem.put("itemSeq", each.opt("itemSeq"));
                            returnItem.put("marketItemId", each.opt("marketItemId"));
                            returnItem.put("currency", sent == null ? null : sent.opt("currency"));
                            returnItem.put("price", sent == null ? null : sent.opt("price"));

                            // optString gives "" when code is absent, so only an exact code "2110"
                            // lands in failList. Missing codes and any other value, such as "0",
                            // count as success.
                            if (!each.optString("code").equals(String.valueOf(FAIL_CONNECTION_SERVER_CODE))) {
                                successList.add(returnItem);
                            } else {
                                failList.add(returnItem);
                            }
                        }

                        // Only success entries are deleted, before the caller is told, so failed
                        // ones stay logged for the next call.
                        deletePurchaseLog(successList);

                        JSONObject toReturnResult = new JSONObject();
                        setResultForProcessesIncompletePurchases(toReturnResult, successList, failList);
                        callback.onCallback(new InAppResult(true, 0, "success"), toReturnResult);
                    } catch (JSONException e) {
                        throw new InAppRuntimeException(e.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            throw new InAppRuntimeException(e.getMessage());
        }
    }

    /**
     * One verification request per log in the given status for the current user. The signature
     * column of a local log holds the payment as JSON (see purchaseFinishedListener), which gives
     * the currency and price.
     */
    private JSONArray getNeedsVerifyList(PurchaseStatus status) throws JSONException {
        JSONArray verifyInfoList = new JSONArray();
        UserSession userSession = InAppConfigurationManager.getInstance().getUserSession();
        // Only logs of the current session's user are picked up, so other users' logs are left
        // untouched.
        List<PurchaseLog> logs = PurchaseLogDaoHelperFactory.createInstance().getListBy(status, userSession);

        for (PurchaseLog log : logs) {
            // Gson gives null for a null signature, and then currency and price are left out of
            // the request.
            Payment logPayment = new Gson().fromJson(log.getSignature(), Payment.class);

            JSONObject verifyInfo = new JSONObject();
            // PURCHASED logs are sent as PURCHASE verifications and CONSUMED logs as CONSUME, so
            // one batch can hold both kinds.
            verifyInfo.put("verifyType", status == PurchaseStatus.PURCHASED ? AbstractInAppRequester.VerifyType.PURCHASE : AbstractInAppRequester.VerifyType.CONSUME);
            verifyInfo.put("paymentSeq", log.getPaymentSeq());
            verifyInfo.put("userChannel", userSession.getUserChannel());
            verifyInfo.put("userKey", userSession.getUserId());
            verifyInfo.put("receipt", log.getReceipt());
            if (logPayment != null) {
                verifyInfo.put("currency", logPayment.getCurrency());
                verifyInfo.put("price", logPayment.getPrice());
            }
            verifyInfoList.put(verifyInfo);
        }

        return verifyInfoList;
    }

    @Override
    public void verifySignature(Payload payload, Object... args) {
        // Only the argument count is checked. Any two arguments move the flow on to consumption,
        // and a wrong count reports INAPP_PURCHASE_ERROR to callback and stops there.
        if (args.length != 2) {
            InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "Receipt or Payment Info is invalid.");
            callback.onCallback(aResult, null);
        } else {
            statusCallback.needsConsumePurchase(payload);
        }
    }

    @Override
    public void verifyReceipt(final Payload payload, final Object... args) {
        if (args.length != 2) {
            InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "Receipt or Payment Info is invalid.");
            callback.onCallback(aResult, null);
        } else {
            // args[0] must be the receipt string and args[1] the payment JSON, in the order the
            // consume listener passes them.
            String receipt = (String) args[0];

            Gson gson = new Gson();
            Payment mPayment = gson.fromJson((String) args[1], Payment.class);
            Logger.v("[LocalInAppPurchase]Consumption is SUCCESS! receipt = %s, Payload = %s, Payment = %s", receipt, payload, mPayment);

            final JSONObject params = new JSONObject();
            try {
                params.put("paymentSeq", payload.getPaymentSeq());
                params.put("userKey", payload.getUserSession().getUserId());
                params.put("userChannel", payload.getUserSession().getUserChannel());
                params.put("receipt", receipt);
                params.put("currency", mPayment.getCurrency());
                params.put("price", mPayment.getPrice());
            } catch (JSONException e) {
                throw new InAppRuntimeException(e.getMessage());
            }

            // The verification request is started from the UI thread, and its reply drives the
            // rest of this method.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requester.requestVerification(params, new InAppCallback<JsonElement>() {
                        @Override
                        public void onCallback(INEResult result, JsonElement callbackData) {
                            if (!result.isSuccess()) {
                                callback.onCallback(result, callbackData);
                            } else {
                                JSONObject receipt = null;
                                try {
                                    receipt = new JSONObject(callbackData.toString());
                                } catch (JSONException e) {
                                    // An unparsable reply is only logged, so the caller still
                                    // receives success with a null receipt.
                                    Logger.e(e);
                                }

                                // The log is deleted before the caller is told, so a successful
                                // verification is never retried by processesIncompletePurchases.
                                statusCallback.needsDeletePurchaseLog(payload.getPaymentSeq());
                                callback.onCallback(result, receipt);
                            }
                        }
                    });
                }
            });
        }
    }
}
