package com.pridalio.android.gamebase.base.purchase;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.List;

/**
 * The interface of an object with purchase capability.
 *
 * @ingroup tcgb_base
 */
public interface Purchasable {

    /**
     * The interface of asynchronous callback for purchase.
     *
     * @param <T> Any type
     */
    interface PurchaseCallback<T> {

        /**
         * The callback when success.
         *
         * @param result The result data
         */
        void onSuccess(final T result);

        /**
         * The callback when error occurs.
         *
         * @param gamebaseException The exception
         */
        void onError(final GamebaseException gamebaseException);
    }

    // Methods for initialization
    
    /**
     * Initialize
     */
    void init();

    /**
     * Initialize
     *
     * @param storeCode The store code
     * @param oldTransactionCompleted The transaction completed or not
     * @param additional1 The additional 1 value
     * @param additional2 The additional 2 value
     * @param additional3 The additional 3 value
     */
    void initializePurchase(@NonNull String storeCode, boolean oldTransactionCompleted, long additional1, @NonNull String additional2, @NonNull String additional3);

    // Get product list
    
    /**
     * Get the list of available purchasable items
     *
     * @param activity The activity
     * @param callback The asynchronous callback
     */
    void requestItemListAtIAPConsole(@NonNull Activity activity, @NonNull PurchaseCallback<List<PurchasableItem>> callback);

    /**
     * Get the list of available purchasable items
     *
     * @param activity The activity
     * @param callback The asynchronous callback
     */
    void requestItemListPurchasable(@NonNull Activity activity, @NonNull PurchaseCallback<List<PurchasableItem>> callback);

    /**
     * Get the list of available purchasable items, at market console
     *
     * @param activity The activity
     * @param callback The asynchronous callback
     */
    void requestItemListAtMarketConsole(@NonNull Activity activity, @NonNull PurchaseCallback<List<PurchasableItem>> callback);

    // Purchase
    
    /**
     * Purchase
     *
     * @param activity The activity
     * @param itemSeq The purchase sequence
     * @param callback The asynchronous callback
     */
    void requestPurchase(@NonNull Activity activity, long itemSeq, @NonNull PurchaseCallback<PurchasableReceipt> callback);

    /**
     * Get the list of non consumed item list
     *
     * @param activity The activity
     * @param callback The asynchronous callback
     */
    void requestItemListOfNotConsumed(@NonNull Activity activity, @NonNull PurchaseCallback<List<PurchasableReceipt>> callback);

    /**
     * Call transaction retry
     *
     * @param activity The activity
     * @param callback The asynchronous callback
     */
    void requestRetryTransaction(@NonNull Activity activity, @NonNull PurchaseCallback<PurchasableRetryTransactionResult> callback);
}
