/*
 * Connects Unity's push requests to the Gamebase push API. The constructor registers two async
 * schemes with DelegateManager. Each handler calls the SDK with UnityPlayer.currentActivity and
 * answers through UnityMessageSender, echoing the message's scheme and handle so the reply can be
 * paired with its request. An exception thrown while issuing a call is wrapped in a plugin error
 * that keeps the caught exception as its cause.
 */
package com.pridalio.gamebase.gamebaseplugin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.gamebase.communicator.DelegateManager;
import com.pridalio.gamebase.communicator.UnityMessageSender;
import com.pridalio.gamebase.communicator.message.NativeMessage;
import com.pridalio.gamebase.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Type;

public class GamebasePushPlugin {

    private class GamebasePush {
        public static final String PUSH_API_REGISTER_PUSH = "gamebase://registerPush";
		public static final String PUSH_API_QUERY_PUSH = "gamebase://queryPush";
    }

    private String domain = "com.pridalio.gamebase.androidplugin." + GamebasePushPlugin.class.getSimpleName();

    public GamebasePushPlugin() {
        DelegateManager.getInstance().addAsyncDelegate(GamebasePush.PUSH_API_REGISTER_PUSH, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                registerPush(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebasePush.PUSH_API_QUERY_PUSH, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                queryPush(message);
            }
        });
    }

    /**
     * Builds a PushConfiguration from the payload with Gson and registers push with it; the reply
     * carries only the SDK's exception and never any data.
     */
    private void registerPush(final UnityMessage message) {
        PushConfiguration pushConfig = null;
        try {
            // A null payload skips parsing and leaves pushConfig null, which is then passed to
            // registerPush as is; malformed JSON instead ends the call with INVALID_JSON_FORMAT
            // and no SDK call.
            if (message.jsonData != null) {
                // The TypeToken supplies the target type; for a non-generic class this is
                // equivalent to passing PushConfiguration.class.
                Type type = new TypeToken<PushConfiguration>(){}.getType();
                Gson gson = new Gson();
                pushConfig = gson.fromJson(message.jsonData, type);
            }
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.INVALID_JSON_FORMAT);
            UnityMessageSender.getInstance().sendMessage(
                    message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
            return;
        }

        try {
            Gamebase.Push.registerPush(UnityPlayer.currentActivity, pushConfig, new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException exception) {
                    UnityMessageSender.getInstance().sendMessage(
                            message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, exception, null, null));
                }
            });
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            // Unlike the purchase handlers, this error takes the caught exception as its cause, so
            // its detail is kept in the error and not only in the log.
            GamebaseException gamebaseException = GamebaseError.newError(
                    domain, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, e);
            UnityMessageSender.getInstance().sendMessage(
                    message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
        }
    }

    /**
     * Reads the current push settings from the SDK and returns them as JSON via toJsonString;
     * failure or a null result gives an empty data string alongside the SDK's exception.
     */
    private void queryPush(final UnityMessage message) {
        try {
            Gamebase.Push.queryPush(UnityPlayer.currentActivity, new GamebaseDataCallback<PushConfiguration>() {
                @Override
                public void onCallback(PushConfiguration result, GamebaseException exception) {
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
            GamebaseException gamebaseException = GamebaseError.newError(
                    domain, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, e);
            UnityMessageSender.getInstance().sendMessage(
                    message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
        }
    }
}
