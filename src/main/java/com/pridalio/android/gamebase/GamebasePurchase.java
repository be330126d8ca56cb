/*
 * Bridges game code to an optional in-app purchase adapter loaded by reflection, keeping one
 * adapter and an initialized flag in a lazily created singleton. init must run first; if the
 * purchase module is absent the adapter stays null and requests answer NOT_SUPPORTED. Each of the
 * six request methods checks, in order, that an adapter exists, that init completed and that a
 * user is logged in. It then refreshes the adapter's purchase settings from system info, launching
 * data and auth state, and forwards the call. Results reach the caller's callback either as data
 * with a null error or as null data with the error.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.Purchasable;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider;

import java.util.List;

final class GamebasePurchase {
    private static final String TAG    = GamebasePurchase.class.getSimpleName();
    private static final String DOMAIN = GamebasePurchase.class.getCanonicalName();

    /**
     * Compared case-insensitively with the last logged-in provider in getPurchaseUserId, and also
     * used as the provider key for the provider user id lookup.
     */
    private static final String AUTH_IDP_USING_PROVIDER_USERID = "ongame";

    /**
     * Re-running init sets this to null before loading, so a reflection failure after an earlier
     * successful init leaves it null.
     */
    private Purchasable mPurchase = null;
    /**
     * Requests check this right after the adapter null check; both must pass before any call
     * reaches the adapter.
     */
    private boolean mInitialized = false;

    private GamebasePurchase() {
    }

    static GamebasePurchase getInstance() {
        return GamebasePurchase.Singleton.INSTANCE;
    }

    /**
     * Built fresh on each call, so every refused request gets its own exception object.
     */
    private GamebaseException newErrorNotSupported() {
        return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_SUPPORTED, "Purchase adapter is not exist");
    }

    /**
     * Runs on every request through initializePurchase, so after a user logs in again with another
     * provider the next purchase call uses the matching id.
     */
    String getPurchaseUserId() {
        // Users logged in with this provider purchase under their provider user id
        return (AUTH_IDP_USING_PROVIDER_USERID.equalsIgnoreCase(GamebaseAuth.getInstance().getLastLoggedInProvider()) ? GamebaseAuth.getInstance().getAuthProviderUserId(AUTH_IDP_USING_PROVIDER_USERID) : GamebaseAuth.getInstance().getUserId());
    }

    /**
     * Reads the store's IAP id from the launching info and parses it as a long; any exception is
     * logged and yields 0. For example "1024" gives 1024, while "12a" or a null id makes
     * Long.parseLong throw NumberFormatException inside the try, giving 0.
     */
    long getPurchaseAppId(String storeCode) {
        long appId = 0;

        try {
            String appIdStr = GamebaseLaunching.getInstance().getLaunchingInfo().getIapId(storeCode);
            appId = Long.parseLong(appIdStr);
        } catch (Exception e) {
            Logger.e(TAG, "[Exception] AppID is not valid : " + e.getMessage());
        }

        return appId;
    }

    /**
     * An earlier adapter is dropped before loading, so a load that then fails leaves no adapter
     * from the previous init.
     */
    void init(@NonNull Activity activity) {
        Logger.d(TAG, "initializePurchase()");

        if (mInitialized) {
            mInitialized = false;
            mPurchase = null;
        }

        try {
            // ReflectionException means the purchase module is not on the classpath; this is
            // treated as a normal setup, so the object stays uninitialized and requests answer
            // NOT_SUPPORTED.
            mPurchase = PurchaseProvider.newPurchasable(PurchaseProvider.Type.IAP);
        } catch (ReflectionException e) {
            Logger.d(TAG, "There is not purchase module in this project");
            return;
        }

        mPurchase.init();
        // Set only after the adapter's init() returns, so an exception from it leaves mPurchase
        // set but requests refused with PURCHASE_NOT_INITIALIZED.
        mInitialized = true;
    }

    /**
     * Each public request calls this just before forwarding, so values that can change after init,
     * such as the logged-in user, are current for that request. The store code is read once so the
     * app id lookup and the store code argument agree.
     */
    private void initializePurchase() {
        if (mInitialized) {
            String storeCode = GamebaseSystemInfo.getInstance().getStoreCode();

            mPurchase.initializePurchase(GamebaseSystemInfo.getInstance().getZoneType(),           // zoneType
                                         GamebaseSystemInfo.getInstance().isDebugMode(),           // isDebug
                                            getPurchaseAppId(storeCode),                           // AppId       (GamebaseLaunchingInfo)
                                         storeCode,                                                // StoreCode
                                            getPurchaseUserId());                                  // UID
        }
    }

    /**
     * The checks run in a fixed order, so with no adapter the caller gets NOT_SUPPORTED even when
     * also logged out; each refusal answers synchronously and returns before the adapter is
     * touched.
     */
    void requestPurchase(@NonNull Activity activity, long productSeq, @NonNull final GamebaseDataCallback<PurchasableReceipt> callback) {
        Logger.d(TAG, "requestPurchase(" + productSeq + ")");

        if (null == mPurchase) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (false == mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_INITIALIZED));
            return;
        }

        if (GamebaseAuth.getInstance().isLogin() == false) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        initializePurchase();

        // The callback only logs and relays, so the caller's callback runs on whatever thread the
        // adapter reports on.
        mPurchase.requestPurchase(activity, productSeq, new Purchasable.PurchaseCallback<PurchasableReceipt>() {
            @Override
            public void onSuccess(PurchasableReceipt data) {
                Logger.d(TAG, "requestPurchase.onSuccess()");
                Logger.i(TAG, "result : " + data.toString());
                callback.onCallback(data, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestPurchase.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Same guards and relay as requestPurchase; the adapter's list of receipts not yet consumed is
     * handed over as received.
     */
    void requestItemListOfNotConsumed(@NonNull Activity activity, @NonNull final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        Logger.d(TAG, "requestItemListOfNotConsumed()");

        if (null == mPurchase) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (false == mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_INITIALIZED));
            return;
        }

        if (GamebaseAuth.getInstance().isLogin() == false) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        initializePurchase();

        mPurchase.requestItemListOfNotConsumed(activity, new Purchasable.PurchaseCallback<List<PurchasableReceipt>>() {
            @Override
            public void onSuccess(List<PurchasableReceipt> data) {
                Logger.d(TAG, "requestItemListOfNotConsumed.onSuccess()");
                Logger.i(TAG, "result : " + data.toString());
                callback.onCallback(data, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestItemListOfNotConsumed.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Same guards and relay as requestPurchase; the adapter's retry result is passed through
     * without inspection.
     */
    void requestRetryTransaction(@NonNull Activity activity, @NonNull final GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
        Logger.d(TAG, "requestRetryTransaction()");

        if (null == mPurchase) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (false == mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_INITIALIZED));
            return;
        }

        if (GamebaseAuth.getInstance().isLogin() == false) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        initializePurchase();

        mPurchase.requestRetryTransaction(activity, new Purchasable.PurchaseCallback<PurchasableRetryTransactionResult>() {
            @Override
            public void onSuccess(PurchasableRetryTransactionResult data) {
                Logger.d(TAG, "requestRetryTransaction.onSuccess()");
                Logger.i(TAG, "result : " + data.toString());
                callback.onCallback(data, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestRetryTransaction.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Same guards and relay as requestPurchase, forwarding to the adapter's purchasable item list
     * query.
     */
    void requestItemListPurchasable(@NonNull Activity activity, @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListPurchasable()");

        if (null == mPurchase) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (false == mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_INITIALIZED));
            return;
        }

        if (GamebaseAuth.getInstance().isLogin() == false) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        initializePurchase();

        mPurchase.requestItemListPurchasable(activity, new Purchasable.PurchaseCallback<List<PurchasableItem>>() {
            @Override
            public void onSuccess(List<PurchasableItem> data) {
                Logger.d(TAG, "requestItemListPurchasable.onSuccess()");
                Logger.i(TAG, "result : " + data.toString());
                callback.onCallback(data, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestItemListPurchasable.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Same guards and relay as requestPurchase, forwarding to the adapter's IAP console item list
     * query.
     */
    void requestItemListAtIAPConsole(@NonNull Activity activity, @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListAtIAPConsole()");

        if (null == mPurchase) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (false == mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_INITIALIZED));
            return;
        }

        if (GamebaseAuth.getInstance().isLogin() == false) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        initializePurchase();

        mPurchase.requestItemListAtIAPConsole(activity, new Purchasable.PurchaseCallback<List<PurchasableItem>>() {
            @Override
            public void onSuccess(List<PurchasableItem> data) {
                Logger.d(TAG, "requestItemListAtIAPConsole.onSuccess()");
                Logger.i(TAG, "result : " + data.toString());
                callback.onCallback(data, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestItemListAtIAPConsole.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * Same guards and relay as requestPurchase, forwarding to the adapter's market console item
     * list query.
     */
    void requestItemListAtMarketConsole(@NonNull Activity activity, @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {
        Logger.d(TAG, "requestItemListAtMarketConsole()");

        if (null == mPurchase) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (false == mInitialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_INITIALIZED));
            return;
        }

        if (GamebaseAuth.getInstance().isLogin() == false) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        initializePurchase();

        mPurchase.requestItemListAtMarketConsole(activity, new Purchasable.PurchaseCallback<List<PurchasableItem>>() {
            @Override
            public void onSuccess(List<PurchasableItem> data) {
                Logger.d(TAG, "requestItemListAtMarketConsole.onSuccess()");
                Logger.i(TAG, "result : " + data.toString());
                callback.onCallback(data, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.d(TAG, "requestItemListAtMarketConsole.onError()");
                Logger.w(TAG, "Exception : [" + e.getDomain() + ", " + e.getCode() + ", " + e.getMessage() + "]");
                callback.onCallback(null, e);
            }
        });
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily,
     * and JVM class initialization runs that creation once even with concurrent callers.
     */
    private static class Singleton {
        private static final GamebasePurchase INSTANCE = new GamebasePurchase();
    }

}
