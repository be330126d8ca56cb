package com.pridalio.android.iap;

import android.app.Activity;

import com.milevo.mobill.api.core.InAppServer;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facade over the in-app purchase library. The register calls set the user, app, market and server
 * phase that the request and query calls use.
 */
public interface InAppPurchase {

    void registerUserId(String userId);

    void registerAppId(long appId);

    void registerMarketId(String marketId);

    void registerServerPhase(InAppServer inAppServer);

    void setDebugMode(boolean isDebuggable);

    /**
     * Sends the given currency and price. The overload without them sends the fixed placeholder
     * currency and price instead.
     */
    @Deprecated
    void requestPurchase(final Activity activity,
                         long itemId,
                         String currency,
                         float price,
                         PurchaseCallback callback);

    void requestPurchase(final Activity activity,
                         long itemId,
                         PurchaseCallback callback);

    void queryPurchases(final Activity activity, PurchaseListCallback callback);

    void queryItems(final Activity activity, ItemListCallback callback);

    void queryTCConsoleItems(final Activity activity, ItemListCallback callback);

    void processesIncompletePurchases(final Activity activity, IncompletePurchasesCallback callback);

    /**
     * Exactly one of the purchase and the error is non-null: success passes the purchase with a
     * null error, and failure passes a null purchase with the error.
     */
    interface PurchaseCallback {
        /**
         * 결제 및 결제 요청 결과 처리 프로시저
         *
         * @param purchase 결제정보
         * @param e        결제 또는 결제 요청 시 발생하는 에러
         */
        void onCallback(JSONObject purchase, InAppPurchaseException e);
    }

    interface PurchaseListCallback {
        /**
         * 구매내역 조회 처리 프로시저
         *
         * @param purchases 구매내역
         * @param e         구매내역 조회 시 발생하는 에러
         */
        void onCallback(JSONArray purchases, InAppPurchaseException e);
    }

    interface ItemListCallback {
        /**
         * 상품정보 조회 처리 프로시저
         *
         * @param products 상품정보
         * @param e        상품정보 조회 시 발생하는 에러
         */
        void onCallback(JSONArray products, InAppPurchaseException e);
    }

    interface IncompletePurchasesCallback {
        /**
         * 미완료 결제 상태 복원 처리 프로시저
         *
         * @param processingResult 상태 복구 정보
         * @param e                상태 복구 시 발생하는 에러
         */
        void onCallback(JSONObject processingResult, InAppPurchaseException e);
    }
}
