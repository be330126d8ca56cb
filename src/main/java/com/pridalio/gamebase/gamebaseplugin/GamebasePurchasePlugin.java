/*
 * Bridges purchase requests from Unity to the Gamebase purchase API. The constructor registers
 * each scheme string from GamebasePurchase with the shared DelegateManager, so an incoming
 * UnityMessage with that scheme reaches the matching private handler. The asynchronous handlers
 * call the SDK with UnityPlayer.currentActivity. When the SDK callback fires, they send a
 * NativeMessage to the message's gameObjectName and requestMethodName, echoing its scheme and
 * handle so the Unity side can pair the reply with its request. The two store-code handlers are
 * synchronous and hand their String back as the delegate's return value.
 */
package com.pridalio.gamebase.gamebaseplugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.gamebase.communicator.DelegateManager;
import com.pridalio.gamebase.communicator.UnityMessageSender;
import com.pridalio.gamebase.communicator.message.NativeMessage;
import com.pridalio.gamebase.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;

public class GamebasePurchasePlugin {

    /**
     * Scheme keys under which the handlers are registered; a Unity call is dispatched here only if
     * its scheme matches one of these strings exactly, so changing a value breaks routing unless
     * the sender changes with it.
     */
    private class GamebasePurchase {
        public static final String PURCHASE_API_REQUEST_PURCHASE = "gamebase://requestPurchase";
        public static final String PURCHASE_API_REQUEST_ITEM_LIST_OF_NOT_CONSUMED = "gamebase://requestItemListOfNotConsumed";
        public static final String PURCHASE_API_REQUEST_RETYR_TRANSACTION = "gamebase://requestRetryTransaction";
        public static final String PURCHASE_API_REQUEST_ITEM_LIST_PURCHASABLE = "gamebase://requestItemListPurchasable";
		public static final String PURCHASE_API_REQUEST_ITEM_LIST_AT_AP_CONSOLE = "gamebase://requestItemListAtIAPConsole";
        public static final String PURCHASE_API_SET_STORE_CODE = "gamebase://setStoreCode";
        public static final String PURCHASE_API_GET_STORE_CODE = "gamebase://getStoreCode";
    }

    /**
     * Serves both as the Logger tag and as the error domain of every GamebaseException this class
     * creates, built from a fixed prefix plus the simple class name.
     */
    private String domain = "com.pridalio.gamebase.androidplugin." + GamebasePurchasePlugin.class.getSimpleName();

    /**
     * Because registration happens in the constructor, no purchase scheme is handled until an
     * instance exists. Five schemes get async listeners whose replies go out later through
     * UnityMessageSender; the two store-code schemes get sync listeners whose return value is the
     * reply.
     */
    public GamebasePurchasePlugin() {
        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_PURCHASE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                requestPurchase(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_ITEM_LIST_OF_NOT_CONSUMED, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                requestItemListOfNotConsumed(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_RETYR_TRANSACTION, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                requestRetryTransaction(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_ITEM_LIST_PURCHASABLE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                requestItemListPurchasable(message);
            }
        });

		DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_ITEM_LIST_AT_AP_CONSOLE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                requestItemListAtIAPConsole(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebasePurchase.PURCHASE_API_SET_STORE_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(final UnityMessage message) {
                return setStoreCode(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebasePurchase.PURCHASE_API_GET_STORE_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(final UnityMessage message) {
                return getStoreCode(message);
            }
        });
    }

    /**
     * Reads the item sequence from the JSON payload and starts a store purchase for it; Unity gets
     * one reply, either from a catch block or from the SDK callback.
     */
    private void requestPurchase(final UnityMessage message) {
        long itemSequence = 0;
        try {
            JSONObject messageData = new JSONObject(message.jsonData);
            // optLong yields 0 when itemSeq is absent or not numeric, so a payload such as {}
            // still reaches requestPurchase with item sequence 0 instead of failing here.
            itemSequence = messageData.optLong("itemSeq");
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            // A payload that is not valid JSON is answered with INVALID_JSON_FORMAT and null data,
            // and the return keeps the purchase from starting.
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.INVALID_JSON_FORMAT);
            UnityMessageSender.getInstance().sendMessage(
                    message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
            return;
        }

        // Kept apart from the parse step so that an exception while issuing the SDK call is
        // reported as a plugin call error, not as a JSON error.
        try {
            Gamebase.Purchase.requestPurchase(UnityPlayer.currentActivity, itemSequence, new GamebaseDataCallback<PurchasableReceipt>() {
                @Override
                public void onCallback(PurchasableReceipt result, GamebaseException exception) {
                    // Starts as an empty string so that a failed or null result still sends
                    // non-null data; the SDK's exception is forwarded unchanged, so Unity sees the
                    // SDK's own error.
                    String returnValue = "";
                    if (Gamebase.isSuccess(exception) && result != null) {
                        // A single receipt is serialized with its own toJsonString, while the list
                        // results in this class go through Gson.
                        returnValue = result.toJsonString();
                    }
                    UnityMessageSender.getInstance().sendMessage(
                            message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, exception, returnValue, null));
                }
            });
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            // Unlike the callback path, this reply carries null data and a plugin-side error code;
            // the caught exception is only logged and not attached as cause.
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN);
            UnityMessageSender.getInstance().sendMessage(
                    message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
        }
    }

    /**
     * Asks the SDK for the not-consumed item list and returns it to Unity as a JSON array;
     * jsonData is not read, and a failed call or a null list is answered with an empty string.
     */
    private void requestItemListOfNotConsumed(final UnityMessage message) {
        try {
            Gamebase.Purchase.requestItemListOfNotConsumed(UnityPlayer.currentActivity, new GamebaseDataCallback<List<PurchasableReceipt>>() {
                @Override
                public void onCallback(List<PurchasableReceipt> result, GamebaseException exception) {
                    String returnValue = "";
                    if (Gamebase.isSuccess(exception) && result != null) {
                        // Gson serializes the whole list, so an empty list becomes [] and stays
                        // distinct from the empty string sent on failure.
                        returnValue = new Gson().toJson(result);
                    }
                    UnityMessageSender.getInstance().sendMessage(
                            message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, exception, returnValue, null));
                }
            });
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN);
            UnityMessageSender.getInstance().sendMessage(
                    message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
        }
    }

    /**
     * Calls requestRetryTransaction without reading the payload and forwards the result as JSON
     * via toJsonString; error handling matches the other async handlers.
     */
    private void requestRetryTransaction(final UnityMessage message) {
        try {
            Gamebase.Purchase.requestRetryTransaction(UnityPlayer.currentActivity, new GamebaseDataCallback<PurchasableRetryTransactionResult>() {
                @Override
                public void onCallback(PurchasableRetryTransactionResult result, GamebaseException exception) {
                    String returnValue = "";
                    if (Gamebase.isSuccess(exception) && result != null) {
                        returnValue = result.toJsonString();
                    }
                    UnityMessageSender.getInstance().sendMessage(
                            message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, exception, returnValue, null));
                }
            });
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN);
            UnityMessageSender.getInstance().sendMessage(
                    message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
        }
    }

    /**
     * Returns the purchasable item list as a Gson JSON array; like the retry handler, it ignores
     * jsonData.
     */
    private void requestItemListPurchasable(final UnityMessage message) {
        try {
            Gamebase.Purchase.requestItemListPurchasable(UnityPlayer.currentActivity, new GamebaseDataCallback<List<PurchasableItem>>() {
                @Override
                public void onCallback(List<PurchasableItem> result, GamebaseException exception) {
                    String returnValue = "";
                    if (Gamebase.isSuccess(exception) && result != null) {
                        returnValue = new Gson().toJson(result);
                    }
                    UnityMessageSender.getInstance().sendMessage(
                            message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, exception, returnValue, null));
                }
            });
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN);
            UnityMessageSender.getInstance().sendMessage(
                    message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
        }
    }

    /**
     * Same flow as requestItemListPurchasable but against requestItemListAtIAPConsole, giving
     * Unity the same List<PurchasableItem> JSON shape.
     */
    private void requestItemListAtIAPConsole(final UnityMessage message) {
        try {
            Gamebase.Purchase.requestItemListAtIAPConsole(UnityPlayer.currentActivity, new GamebaseDataCallback<List<PurchasableItem>>() {
                @Override
                public void onCallback(List<PurchasableItem> result, GamebaseException exception) {
                    String returnValue = "";
                    if (Gamebase.isSuccess(exception) && result != null) {
                        returnValue = new Gson().toJson(result);
                    }
                    UnityMessageSender.getInstance().sendMessage(
                            message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, exception, returnValue, null));
                }
            });
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN);
            UnityMessageSender.getInstance().sendMessage(
                    message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
        }
    }

    /**
     * The raw jsonData string is passed as the store code without JSON parsing, so the Unity side
     * must send the bare code; the empty string is the sync reply.
     */
    private String setStoreCode(final UnityMessage message) {
        Gamebase.Purchase.setStoreCode(message.jsonData);
        return "";
    }

    private String getStoreCode(final UnityMessage message) {
        // Returns the SDK's current store code directly as the sync reply; the message argument is
        // unused.
        return Gamebase.Purchase.getStoreCode();
    }
}
