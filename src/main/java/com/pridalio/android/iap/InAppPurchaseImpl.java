package com.pridalio.android.iap;

import android.app.Activity;

import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.core.InAppServer;
import com.milevo.mobill.api.core.NEIAP;
import com.milevo.mobill.util.Logger;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each method forwards to NEIAP and turns its untyped result into a typed callback. On failure the
 * data argument is null and the exception carries the library's result code and message.
 */
class InAppPurchaseImpl implements InAppPurchase {
    /**
     * Placeholder currency and price that the overload without these arguments passes to
     * createItem.
     */
    static final String ITEM_NONE_CURRENCY = "N/A";
    static final float ITEM_NONE_PRICE = 0;
    static final String ITEM_KEY = "item";
    static final String CALLBACK_KEY = "callbackId";

    @Override
    public void registerUserId(String userId) {
        NEIAP.registerUserId(userId);
    }

    @Override
    public void registerAppId(long appId) {
        NEIAP.registerAppId(appId);
    }

    @Override
    public void registerMarketId(String marketId) {
        NEIAP.registerMarketId(marketId);
    }

    @Override
    public void registerServerPhase(InAppServer inAppServer) {
        NEIAP.registerServerPhase(inAppServer);
    }

    /**
     * Only switches the purchase library's logger on or off; it does not change server phase or
     * release mode.
     */
    @Override
    public void setDebugMode(boolean isDebuggable) {
        if (isDebuggable) {
            Logger.enableLog();
        } else {
            Logger.disableLog();
        }
    }

    /**
     * 결제 요청 API
     *
     * @param activity 결제요청을 호출한 Activity
     * @param itemId   상품 ID
     * @param currency 결제 통화
     * @param price    가격
     * @param callback 결제 및 결제 요청 결과를 처리할 Callback
     */
    @Override
    public void requestPurchase(final Activity activity,
                                long itemId,
                                String currency,
                                float price,
                                final PurchaseCallback callback) {
        NEIAP.requestPurchase(activity, NEIAP.createItem(itemId, currency, price), new INECallback() {
            @Override
            public void onCallback(INEResult result, Object object) {
                // On failure only the error is passed on and the returned object is ignored, so
                // callers never see partial data together with an error.
                if (!result.isSuccess()) {
                    callback.onCallback(null, new InAppPurchaseException(result.getResultCode(), result.getResultString()));
                } else {
                    // The cast assumes the library returns a JSONObject on success; any other type
                    // throws ClassCastException inside this callback.
                    JSONObject purchase = (JSONObject) object;
                    callback.onCallback(purchase, null);
                }
            }
        });
    }

    /**
     * 결제 요청 API
     *
     * @param activity 결제요청을 호출한 Activity
     * @param itemId   상품 ID
     * @param callback 결제 및 결제 요청 결과를 처리할 Callback
     */
    @Override
    public void requestPurchase(final Activity activity,
                                long itemId,
                                final PurchaseCallback callback) {
        // The item is built with the placeholder currency and price, so the price is not taken
        // from this call.
        NEIAP.requestPurchase(activity, NEIAP.createItem(itemId, ITEM_NONE_CURRENCY, ITEM_NONE_PRICE), new INECallback() {
            @Override
            public void onCallback(INEResult result, Object object) {
                if (!result.isSuccess()) {
                    callback.onCallback(null, new InAppPurchaseException(result.getResultCode(), result.getResultString()));
                } else {
                    JSONObject purchase = (JSONObject) object;
                    callback.onCallback(purchase, null);
                }
            }
        });
    }

    /**
     * 구매내역 조회 API
     *
     * @param activity 구매내역 조회를 호출한 Activity
     * @param callback 구매내역 조회 결과를 처리할 Callback
     */
    @Override
    public void queryPurchases(final Activity activity, final PurchaseListCallback callback) {
        // This calls queryIncompletePurchases rather than a general purchase-history query, so
        // only purchases that the library reports as incomplete come back.
        NEIAP.queryIncompletePurchases(activity, new INECallback() {
            @Override
            public void onCallback(INEResult result, Object object) {
                if (!result.isSuccess()) {
                    callback.onCallback(null, new InAppPurchaseException(result.getResultCode(), result.getResultString()));
                } else {
                    // The cast assumes the library returns a JSONArray on success; any other type
                    // throws ClassCastException inside this callback.
                    JSONArray purchases = (JSONArray) object;
                    callback.onCallback(purchases, null);
                }
            }
        });
    }

    /**
     * 상품정보 조회 API
     *
     * @param activity 상품정보 조회를 호출한 Activity
     * @param callback 상품정보 조회 결과를 처리할 Callback
     */
    @Override
    public void queryItems(final Activity activity, final ItemListCallback callback) {
        NEIAP.queryItems(activity, new INECallback() {
            @Override
            public void onCallback(INEResult result, Object object) {
                if (!result.isSuccess()) {
                    callback.onCallback(null, new InAppPurchaseException(result.getResultCode(), result.getResultString()));
                } else {
                    JSONArray products = (JSONArray) object;
                    callback.onCallback(products, null);
                }
            }
        });
    }

    /**
     * TC콘솔에 등록한 상품정보를 조회하는 API
     *
     * @param activity 상품정보 조회를 호출한 Activity
     * @param callback 상품정보 조회 결과를 처리할 Callback
     */
    @Override
    public void queryTCConsoleItems(final Activity activity, final ItemListCallback callback) {
        NEIAP.queryTCConsoleItems(activity, new INECallback() {
            @Override
            public void onCallback(INEResult result, Object object) {
                if (!result.isSuccess()) {
                    callback.onCallback(null, new InAppPurchaseException(result.getResultCode(), result.getResultString()));
                } else {
                    JSONArray products = (JSONArray) object;
                    callback.onCallback(products, null);
                }
            }
        });
    }

    /**
     * 미완료 결제 상태 복원 API
     *
     * @param activity 미완료 결제 상태 복원을 수행할 Activity
     * @param callback 상태 복원 결과를 처리할 Callback
     */
    @Override
    public void processesIncompletePurchases(final Activity activity, final IncompletePurchasesCallback callback) {
        // On success the library result is cast to a JSONObject and passed on without further
        // checks.
        NEIAP.processesIncompletePurchases(activity, new INECallback() {
            @Override
            public void onCallback(INEResult result, Object object) {
                if (!result.isSuccess()) {
                    callback.onCallback(null, new InAppPurchaseException(result.getResultCode(), result.getResultString()));
                } else {
                    JSONObject processingResult = (JSONObject) object;
                    callback.onCallback(processingResult, null);
                }
            }
        });
    }
}
