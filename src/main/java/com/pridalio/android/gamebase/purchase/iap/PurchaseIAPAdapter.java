/*
 * Adapts the in-app purchase SDK reached through InAppPurchases.InAppPurchase to the Purchasable
 * interface. initializePurchase is the only method that configures the SDK: it sets the server
 * phase, debug mode, app id, an optional market id and the user id. The request methods then start
 * asynchronous SDK calls. Each SDK callback follows the same path: getResultError turns a non-null
 * InAppPurchaseException into a GamebaseException, a null result becomes an external-library
 * error, and otherwise the JSON is turned back into a string and parsed by ValueObject.fromJson
 * into receipts, items or a retry result for the caller's callback. A static flag, shared by every
 * instance and guarded by class-level locking, keeps requestPurchase to one purchase at a time.
 */
package com.pridalio.android.gamebase.purchase.iap;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.milevo.mobill.api.core.InAppServer;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.Purchasable;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.iap.InAppPurchase;
import com.pridalio.android.iap.InAppPurchases;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance fields, so the static IS_PROCESSING_PURCHASE flag is the only state, and every
 * adapter instance shares one purchase-in-progress guard.
 */
public class PurchaseIAPAdapter implements Purchasable {

    // Logger
    private static final String TAG = PurchaseIAPAdapter.class.getSimpleName();
    /**
     * Every GamebaseError built in this class uses this canonical class name as its error domain,
     * so an error can be traced back to this adapter whatever code it carries.
     */
    private static final String DOMAIN = PurchaseIAPAdapter.class.getCanonicalName();

    // Flag
    private static boolean IS_PROCESSING_PURCHASE = false;



    // Basic Info
    public interface PermissionCheckCallback {
        void onSuccess();

        void onError(GamebaseException error);
    }


    // Thread control
    /**
     * Purchase 과정과 관련되어 있는 작업 중 사용자의 중복된 요청을 방지하기 위해 사용한다.<br>
     * 만약, 현재 구매 프로세스가 진행중이라면 true를 반환한다.
     *
     * @return true : 현재 구매 프로세스가 진행중임을 알리는 반환값<br>
     * false : 현재 구매 프로세스가 진행중이 아님을 알리는 반환값
     */
    private static synchronized boolean getIsProcessingPurchase() {
        // Being static synchronized, this locks on the class object, the same lock
        // setIsProcessingPurchase takes, so a read sees the latest value written from any thread.
        return IS_PROCESSING_PURCHASE;
    }

    /**
     * Purchase 과정과 관련되어 있는 작업 중 사용자의 중복된 요청을 방지하기 위해 사용한다.<br>
     * Purchase와 관련된 명시적인 메소드의 접근(호출, 요청)시 최초 1회 true를 설정시킨후, 작업이 정상/비정상으로 종료될 경우 false를 설정한다. <br>
     * <br>
     * Tip 1. Purchase를 수행할 수 없는 네트워크 문제로 인한 Internal 에러의 경우도 위와 같은 flag 설정을 지원한다. <br>
     * Tip 2. requestItemListPurchasable()은 False Flag 를 설정하지 않는다. <br>
     *
     * @param isProcessingPurchase true or false
     */
    private static synchronized void setIsProcessingPurchase(final boolean isProcessingPurchase) {
        // Only requestPurchase calls this: it sets true before starting the SDK purchase and sets
        // false on each exit from that purchase's callback.
        IS_PROCESSING_PURCHASE = isProcessingPurchase;
    }

    @Override
    public void init() {
        // Only writes the adapter build string and the SDK version to the log; no SDK setting is
        // changed here, which leaves all configuration to initializePurchase.
        String iapSdkVersion = InAppPurchases.getSdkVersion();
        Logger.d(TAG, "Purchase IAP Adapter Version: " + PurchaseAdapterVersion.BUILD);
        Logger.d(TAG, "TOAST Cloud IAP SDK Version: " + iapSdkVersion);
    }


    // Exception
    /**
     * Exception 상태값에 따른 오류 발생 클래스를 매핑시켜주는 메소드 <br>
     *
     * @param exception InAppPurchaseException
     * @return 에러결과
     */
    private GamebaseException getResultError(final InAppPurchaseException exception) {
        // A null exception means the SDK reported no error. Every callback in this class treats
        // the null return as the signal to go on and inspect the result instead.
        if (exception == null) {
            return null;
        }

        try {
            // The numeric code is compared with each InAppExceptionType in declaration order, and
            // the first type with an equal code decides the mapping, so the loop returns at most
            // once.
            int errorCode = exception.getErrorCode();
            for (InAppExceptionType errorType : InAppExceptionType.values()) {
                if (errorType.getErrorCode() == errorCode) {
                    // Two cancel-like types, a user cancel and a forced close of the SDK screen,
                    // both map to PURCHASE_USER_CANCELED, so the caller sees one cancel code for
                    // either case; cash shortage gets its own code.
                    if (errorType == InAppExceptionType.USER_CANCEL) {
                        //사용자 인증 취소 요청와 또는 Purchase 완료 처리시 User가 취소한 경우에 대한 예외처리
                        Logger.d(TAG, "User canceled purchase.");
                        return GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_USER_CANCELED);
                    } else if (errorType == InAppExceptionType.FORCED_TERMINATION_ERROR) {
                        //사용자 인증 화면 진행시 강제 종료한 경우에 대한 예외처리
                        Logger.d(TAG, "Activity has been forcibly terminated.");
                        return GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_USER_CANCELED);
                    } else if (errorType == InAppExceptionType.INAPP_ONGATE_CASH_INSUFFICIENT_ERROR) {
                        //사용자의 캐쉬가 부족한경우에 대한 예외처리
                        Logger.w(TAG, "Ongate cash is insufficient.");
                        return GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_ENOUGH_CASH);
                    }

                    // Any other known type becomes PURCHASE_EXTERNAL_LIBRARY_ERROR with the type's
                    // message appended. A nested GamebaseException keeps the SDK's numeric code
                    // and message and wraps the SDK exception.
                    Logger.w(TAG, "[InAppPurchaseException] errorType : " + errorType.getMessage() + ", exception : " + exception.getMessage());
                    // IAP Exception을 Purchase Exception으로 변환 후 return
                    return GamebaseError.newErrorWithAppendMessage(
                            DOMAIN,
                            GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                            errorType.getMessage(),
                            new GamebaseException(InAppPurchaseException.class.getSimpleName(), errorCode, exception.getMessage(), exception));
                }
            }
        } catch (Exception ie) {
            // Reached if reading the error code or walking the enum throws; the SDK exception is
            // still attached, so its detail reaches the caller.
            return GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                    "There is not errorCode in the InAppPurchaseException : " + ie.getLocalizedMessage(),
                    exception);
        }

        // Reached when no InAppExceptionType has the exception's code. The method therefore
        // returns null only for a null exception and a GamebaseException for any other input.
        return GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                "There is not defined errorType in the InAppPurchaseErrorType.",
                exception);
    }

    /**
     * Purchase 를 위해 IAP 를 초기화한다. <br>
     *
     * @param phase   Purchase 서버가 정식/베타 서버/알파 서버인지 알수 있도록 문자열로 표시된 phase 값 <br>
     * @param appId   Purchase 요청시 요청 위치를 구별하기 위한 키값 <br>
     * @param storeCode 요청시 마켓아이디를 임의로 변경하고 싶을 때 사용하는값[옵셔널(Optional)] <br>
     * @param debug   현재 설정값을 디버그 모드로 동작 하는지 여부를 나타내는 값
     */
    @Override
    public void initializePurchase(@NonNull final String phase,
                                   final boolean debug,
                                   final long appId,
                                   @NonNull final String storeCode,
                                   @NonNull final String userId) {
        // Logs every argument, including the user id, at debug level before the SDK is configured.
        Logger.d(TAG, "initializePurchase(" + phase + ", " + debug + ", " + appId + ", " + storeCode + ", " + userId + ")");

        // 서버 전환
        InAppServer inAppServer = InAppServer.REAL;
        // Matching is exact and case-sensitive: only "alpha" and "beta" pick a non-production
        // server, and any other string, for example "Alpha" or "real", stays on REAL. A null phase
        // would throw NullPointerException from the string switch.
        switch (phase) {
            case "alpha":
                inAppServer = InAppServer.ALPHA;
                break;
            case "beta":
                inAppServer = InAppServer.BETA;
                break;
        }

        // 서버설정, 디버그 설정
        InAppPurchases.InAppPurchase.registerServerPhase(inAppServer);
        // The server phase is registered first, then debug mode and app id, each as an
        // unconditional SDK call.
        InAppPurchases.InAppPurchase.setDebugMode(debug);

        // appId 등록
        InAppPurchases.InAppPurchase.registerAppId(appId);

        // 마켓아이디 설정(마켓설정, Purchase대상 스토어 설정)
        try {
            // An empty store code skips market registration entirely. If registerMarketId throws,
            // the error is only logged, and initialization still goes on to register the user id.
            if (!TextUtils.isEmpty(storeCode)) {
                InAppPurchases.InAppPurchase.registerMarketId(storeCode);
            }
        } catch (Exception ex) {
            Logger.e(TAG, "[Exception] InAppPurchases.InAppPurchase.registerMarketId(" + storeCode + ") : " + ex.getMessage());
        }

        // 사용자 아이디 등록
        InAppPurchases.InAppPurchase.registerUserId(userId);
    }

    /**
     * Purchase 요청을 할 아이템에 대한 결과를 콜백 메서드로 전달한다. <br>
     *
     * @param activity 현재 실행시키고 있는 Activity
     * @param itemSeq  Purchase 대상 아이템의 고유값
     * @param callback Purchase 수행 후, 그 결과를 받는 콜백 메서드
     */
    @Override
    public void requestPurchase(@NonNull final Activity activity,
                                final long itemSeq,
                                @NonNull final PurchaseCallback<PurchasableReceipt> callback) {

        Logger.d(TAG, "requestPurchase(" + itemSeq + ")");

        // A second purchase while one is pending is rejected with
        // PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING. The flag is left as it is, so the pending
        // purchase still owns it and clears it in its own callback.
        if (getIsProcessingPurchase()) {
            Logger.w(TAG, "Not finished previous purchasing yet.");
            callback.onError(GamebaseError.newError(DOMAIN, GamebaseError.PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING));
            return;
        }

        // flag 설정
        setIsProcessingPurchase(true);

        // 구매 수행, IAP SDK 함수 호출
        InAppPurchases.InAppPurchase.requestPurchase(activity, itemSeq, new InAppPurchase.PurchaseCallback() {
            @Override
            public void onCallback(JSONObject result, InAppPurchaseException exception) {
                Logger.d(TAG, "requestPurchase.onCallback()");

                // Errors are checked before the result, so an exception wins even if the SDK also
                // sent a result object.
                GamebaseException gamebaseException = getResultError(exception);
                if (gamebaseException != null) {
                    callback.onError(gamebaseException);
                    // The flag is cleared only after the caller's callback has run. So a purchase
                    // started from inside onError or onSuccess is still refused as not finished.
                    setIsProcessingPurchase(false);
                    return;
                }

                // No exception together with no result is still a failure, so each run of this
                // callback ends in exactly one onError or onSuccess, and each path clears the
                // flag.
                if (result == null) {
                    Logger.w(TAG, "exception/result : null");

                    gamebaseException = GamebaseError.newErrorWithAppendMessage(
                            DOMAIN,
                            GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                            "The 'result(JSONObject)' is null!");

                    callback.onError(gamebaseException);
                    setIsProcessingPurchase(false);
                    return;
                }

                Logger.i(TAG, "result : " + result.toString());

                // 구매 성공
                PurchasableReceipt purchasableReceipt;
                try {
                    // The JSONObject is written back to a string and parsed by
                    // ValueObject.fromJson; the anonymous TypeToken subclass supplies the target
                    // Type. A result that cannot be mapped becomes an external-library error, not
                    // a crash.
                    purchasableReceipt = ValueObject.fromJson(result.toString(), new TypeToken<PurchasableReceipt>() {
                    }.getType());
                } catch (Exception e) {
                    final GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,"Can't parse the JSON data to the PurchasableReceipt instance!");
                    callback.onError(error);
                    setIsProcessingPurchase(false);
                    return;
                }

                // Success is the last step, and the flag is cleared right after it, the same as on
                // the error paths above.
                callback.onSuccess(purchasableReceipt);
                setIsProcessingPurchase(false);

            }
        });
    }

    /**
     * 구매되고 Consume 처리되지 않은 아이템 목록에 대한 결과를 콜백 메서드로 전달한다. <br>
     *
     * @param activity 현재 실행시키고 있는 Activity
     * @param callback 구매를 수행하고 다시 넘어오는 콜백 메서드
     */
    @Override
    public void requestItemListOfNotConsumed(@NonNull final Activity activity,
                                             @NonNull final PurchaseCallback<List<PurchasableReceipt>> callback) {

        Logger.d(TAG, "requestItemListOfNotConsumed()");

        // Unlike requestPurchase, this method neither checks nor sets the processing flag, so it
        // can run while a purchase is pending and may be called repeatedly.
        InAppPurchases.InAppPurchase.queryPurchases(activity, new InAppPurchase.PurchaseListCallback() {
            @Override
            public void onCallback(JSONArray result, InAppPurchaseException exception) {
                Logger.d(TAG, "requestItemListOfNotConsumed.onCallback()");

                // This uses the same error mapping as the purchase path, so a user cancel here
                // also surfaces as PURCHASE_USER_CANCELED.
                GamebaseException gamebaseException = getResultError(exception);
                if (gamebaseException != null) {
                    callback.onError(gamebaseException);
                    return;
                }

                // Only a null array is rejected here; an empty array still goes on to the parser
                // below.
                if (result == null) {
                    Logger.w(TAG, "exception/result : null");

                    gamebaseException = GamebaseError.newErrorWithAppendMessage(
                            DOMAIN,
                            GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                            "The 'result(JSONArray)' is null!");

                    callback.onError(gamebaseException);
                    return;
                }

                Logger.i(TAG, "result : " + result.toString());

                List<PurchasableReceipt> purchasableReceiptList;
                try {
                    // A List type token is needed so that ValueObject.fromJson knows the element
                    // type. Without it the entries could not be read as PurchasableReceipt
                    // objects.
                    purchasableReceiptList = ValueObject.fromJson(result.toString(), new TypeToken<List<PurchasableReceipt>>() {
                    }.getType());
                } catch (Exception e) {
                    final GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,"Can't parse the JSON data to the list of the 'PurchasableReceipt' instance!");
                    callback.onError(error);
                    return;
                }

                callback.onSuccess(purchasableReceiptList);
            }
        });
    }

    /**
     * Purchase 결제진행중 하지 못한 거래를 재시도한다.<br>
     *
     * @param activity 현재 실행시키고 있는 Activity
     * @param callback Purhcas 수행 후, 그 결과를 받는 콜백 메서드
     */
    @Override
    public void requestRetryTransaction(@NonNull final Activity activity,
                                        @NonNull final PurchaseCallback<PurchasableRetryTransactionResult> callback) {

        Logger.d(TAG, "requestRetryTransaction()");

        // Asks the SDK to process incomplete purchases. Unlike the list queries, the answer is a
        // single JSONObject, which is parsed into one PurchasableRetryTransactionResult.
        InAppPurchases.InAppPurchase.processesIncompletePurchases(activity, new InAppPurchase.IncompletePurchasesCallback() {

            @Override
            public void onCallback(JSONObject result, InAppPurchaseException exception) {
                Logger.d(TAG, "requestRetryTransaction.onCallback()");

                // The flag is not involved here either, so a retry can overlap a running
                // requestPurchase.
                GamebaseException gamebaseException = getResultError(exception);
                if (gamebaseException != null) {
                    callback.onError(gamebaseException);
                    return;
                }

                // Uses if/else rather than an early return, but both branches end the callback, so
                // each call still yields exactly one onError or onSuccess.
                if (result == null) {
                    Logger.w(TAG, "exception/result : null");

                    gamebaseException = GamebaseError.newErrorWithAppendMessage(
                            DOMAIN,
                            GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                            "The 'result(JSONObject)' is null!");

                    callback.onError(gamebaseException);
                } else {
                    Logger.i(TAG, "result : " + result.toString());

                    PurchasableRetryTransactionResult purchasableRetryTransactionResult;
                    try {
                        // A parse failure returns after onError, so onSuccess is never reached
                        // with an unassigned result.
                        purchasableRetryTransactionResult = ValueObject.fromJson(result.toString(), new TypeToken<PurchasableRetryTransactionResult>() {
                        }.getType());
                    } catch (Exception e) {
                        final GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,"Can't parse the JSON data to the PurchasableRetryTransactionResult instance!");
                        callback.onError(error);
                        return;
                    }

                    callback.onSuccess(purchasableRetryTransactionResult);
                }
            }
        });
    }

    /**
     * 결재 가능한 아이템 목록을 요청한다. <br>
     *
     * @param activity 현재 실행시키고 있는 Activity
     * @param callback Purhcas 수행 후, 그 결과를 받는 콜백 메서드
     */
    @Override
    public void requestItemListPurchasable(@NonNull final Activity activity,
                                           @NonNull final PurchaseCallback<List<PurchasableItem>> callback) {

        Logger.d(TAG, "requestItemListPurchasable()");

        // Calls the SDK's queryItems, the same query requestItemListAtMarketConsole makes, so both
        // methods hand the caller lists built from the same SDK call and parsed the same way.
        InAppPurchases.InAppPurchase.queryItems(activity, new InAppPurchase.ItemListCallback() {

            @Override
            public void onCallback(JSONArray result, InAppPurchaseException exception) {
                Logger.d(TAG, "requestItemListPurchasable.onCallback()");

                // As in the other list queries, an error ends the callback before the result is
                // looked at, and the processing flag is not touched.
                GamebaseException gamebaseException = getResultError(exception);
                if (gamebaseException != null) {
                    callback.onError(gamebaseException);
                    return;
                }

                if (result == null) {
                    Logger.w(TAG, "exception/result : null");

                    gamebaseException = GamebaseError.newErrorWithAppendMessage(
                            DOMAIN,
                            GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                            "The 'result(JSONArray)' is null!");

                    callback.onError(gamebaseException);
                    return;
                }

                Logger.i(TAG, "result : " + result.toString());

                List<PurchasableItem> purchasableItemList;
                try {
                    // Each array entry is mapped to a PurchasableItem. A failure on any entry
                    // turns the whole answer into one external-library error, and no partial list
                    // is returned.
                    purchasableItemList = ValueObject.fromJson(result.toString(), new TypeToken<List<PurchasableItem>>() {
                    }.getType());
                } catch (Exception e) {
                    final GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,"Can't parse the JSON data to the list of the 'PurchasableItem' instance!");
                    callback.onError(error);
                    return;
                }

                callback.onSuccess(purchasableItemList);
            }
        });
    }

    /**
     * IAP 콘솔에 설정된 아이템 목록을 요청한다. <br>
     *
     * @param activity 현재 실행시키고 있는 Activity<br>
     * @param callback Purhcas 수행후, 그 결과를 받는 콜백 메서드
     */
    @Override
    public void requestItemListAtIAPConsole(@NonNull final Activity activity,
                                            @NonNull final PurchaseCallback<List<PurchasableItem>> callback) {

        Logger.d(TAG, "requestItemListAtIAPConsole()");

        // Only this method calls queryTCConsoleItems, the SDK's item query named for its console,
        // instead of queryItems; the handling of the result is the same as in the other item-list
        // methods.
        InAppPurchases.InAppPurchase.queryTCConsoleItems(activity, new InAppPurchase.ItemListCallback() {

            @Override
            public void onCallback(JSONArray result, InAppPurchaseException exception) {
                Logger.d(TAG, "requestItemListAtIAPConsole.onCallback()");

                GamebaseException gamebaseException = getResultError(exception);
                if (gamebaseException != null) {
                    callback.onError(gamebaseException);
                    return;
                }

                // A null array is rejected with the same external-library error text as the other
                // JSONArray queries.
                if (result == null) {
                    Logger.w(TAG, "exception/result : null");

                    gamebaseException = GamebaseError.newErrorWithAppendMessage(
                            DOMAIN,
                            GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                            "The 'result(JSONArray)' is null!");

                    callback.onError(gamebaseException);
                    return;
                }

                Logger.i(TAG, "result : " + result.toString());

                List<PurchasableItem> purchasableItemList;
                try {
                    // Parsed into the same PurchasableItem type as the other item-list methods, so
                    // the caller can treat the lists alike.
                    purchasableItemList = ValueObject.fromJson(result.toString(), new TypeToken<List<PurchasableItem>>() {
                    }.getType());
                } catch (Exception e) {
                    final GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR, "Can't parse the JSON data to the list of the 'PurchasableItem' instance!");
                    callback.onError(error);
                    return;
                }

                callback.onSuccess(purchasableItemList);
            }
        });
    }

    /**
     * 마켓 콘솔의 아이템 목록을 요청한다. <br>
     *
     * @param activity 현재 실행시키고 있는 Activity<br>
     * @param callback Purhcas 수행후, 그 결과를 받는 콜백 메서드
     */
    @Override
    public void requestItemListAtMarketConsole(@NonNull final Activity activity,
                                               @NonNull final PurchaseCallback<List<PurchasableItem>> callback) {

        Logger.d(TAG, "requestItemListAtMarketConsole()");

        // Issues the same queryItems call as requestItemListPurchasable, and the callback below
        // repeats that method's error, null and parse handling step for step.
        InAppPurchases.InAppPurchase.queryItems(activity, new InAppPurchase.ItemListCallback() {

            @Override
            public void onCallback(JSONArray result, InAppPurchaseException exception) {
                Logger.d(TAG, "requestItemListAtMarketConsole.onCallback()");

                // Errors are mapped by getResultError before the result is checked, just as in
                // every other callback here.
                GamebaseException gamebaseException = getResultError(exception);
                if (gamebaseException != null) {
                    callback.onError(gamebaseException);
                    return;
                }

                if (result == null) {
                    Logger.w(TAG, "exception/result : null");

                    gamebaseException = GamebaseError.newErrorWithAppendMessage(
                            DOMAIN,
                            GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,
                            "The 'result(JSONArray)' is null!");

                    callback.onError(gamebaseException);
                    return;
                }

                Logger.i(TAG, "result : " + result.toString());

                List<PurchasableItem> purchasableItemList;
                try {
                    // On success the parsed list is passed as is, with no filtering or reordering
                    // of the SDK's entries.
                    purchasableItemList = ValueObject.fromJson(result.toString(), new TypeToken<List<PurchasableItem>>() {
                    }.getType());
                } catch (Exception e) {
                    final GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR,"Can't parse the JSON data to the list of the 'PurchasableItem' instance!");
                    callback.onError(error);
                    return;
                }

                callback.onSuccess(purchasableItemList);
            }
        });
    }
}
