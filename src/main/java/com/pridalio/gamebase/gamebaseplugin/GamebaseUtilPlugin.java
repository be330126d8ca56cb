/*
 * Exposes toast and alert dialogs to Unity. The constructor registers four async schemes with
 * DelegateManager. Each handler parses title, message or duration from the JSON payload before
 * calling Gamebase.Util with UnityPlayer.currentActivity. Only showAlertEvent answers Unity: it
 * replies on a parse or call error and again when the dialog is clicked. The other three handlers
 * only log failures and send nothing back.
 */
package com.pridalio.gamebase.gamebaseplugin;

import android.content.DialogInterface;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.gamebase.communicator.DelegateManager;
import com.pridalio.gamebase.communicator.UnityMessageSender;
import com.pridalio.gamebase.communicator.message.NativeMessage;
import com.pridalio.gamebase.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class GamebaseUtilPlugin {

    private class GamebaseUtil {
        public static final String UTIL_API_SHOW_TOAST = "gamebase://showToast";
        public static final String UTIL_API_SHOW_TOAST_WITH_TYPE = "gamebase://showToastWithType";
        public static final String UTIL_API_SHOW_ALERT = "gamebase://showAlert";
		public static final String UTIL_API_SHOW_ALERT_EVENT = "gamebase://showAlertEvent";
    }

    private String domain = "com.pridalio.gamebase.androidplugin." + GamebaseUtilPlugin.class.getSimpleName();

    /**
     * Duration codes accepted from Unity; showToastWithType shows a toast only for these two
     * values.
     */
    public static final int TOAST_LENGTH_SHORT = 0;
    public static final int TOAST_LENGTH_LONG = 1;

    public GamebaseUtilPlugin() {
        DelegateManager.getInstance().addAsyncDelegate(GamebaseUtil.UTIL_API_SHOW_TOAST, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                showToast(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseUtil.UTIL_API_SHOW_TOAST_WITH_TYPE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                showToastWithType(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseUtil.UTIL_API_SHOW_ALERT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                showAlert(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseUtil.UTIL_API_SHOW_ALERT_EVENT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                showAlertEvent(message);
            }
        });
    }

    /**
     * Shows a plain alert and sends no reply to Unity, so the caller cannot learn whether it
     * appeared; errors are only logged.
     */
    private void showAlert(final UnityMessage message) {
        String alertTitle = null;
        String alertMessage = null;
        try {
            JSONObject messageData = new JSONObject(message.jsonData);
            // optString returns an empty string for a missing key, so a payload with no title
            // still shows an alert, only with an empty title.
            alertTitle = messageData.optString("title");
            alertMessage = messageData.optString("message");
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            return;
        }

        try {
            Gamebase.Util.showAlert(UnityPlayer.currentActivity, alertTitle, alertMessage);
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
        }
    }

    private void showToast(final UnityMessage message) {
        String text = null;
        // Overwritten on every path that reaches the toast call; optInt returns 0 for a missing
        // duration, which equals TOAST_LENGTH_SHORT anyway.
        int duration = TOAST_LENGTH_SHORT;
        try {
            JSONObject messageData = new JSONObject(message.jsonData);
            text = messageData.optString("message");
            duration = messageData.optInt("duration");
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            return;
        }

        // Any integer duration is passed through unchanged here, unlike in showToastWithType, and
        // this call has no try block around it.
        Gamebase.Util.showToast(UnityPlayer.currentActivity, text, duration);
    }

    private void showToastWithType(final UnityMessage message) {
        String text = null;
        int duration = TOAST_LENGTH_SHORT;
        try {
            JSONObject messageData = new JSONObject(message.jsonData);
            text = messageData.optString("message");
            duration = messageData.optInt("duration");
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            return;
        }

        // Only the two known codes produce a toast: a payload with duration 2 parses fine but
        // matches neither branch, so nothing is shown and nothing is logged.
        if (duration == TOAST_LENGTH_SHORT) {
            Gamebase.Util.showToast(UnityPlayer.currentActivity, text, TOAST_LENGTH_SHORT);
        } else if (duration == TOAST_LENGTH_LONG) {
            Gamebase.Util.showToast(UnityPlayer.currentActivity, text, TOAST_LENGTH_LONG);
        }
    }

    /**
     * Shows an alert and reports back to Unity with a JSON error, a plugin call error, or a reply
     * when the dialog is clicked.
     */
    private void showAlertEvent(final UnityMessage message) {
        String alertTitle = null;
        String alertMessage = null;
        try {
            JSONObject messageData = new JSONObject(message.jsonData);
            alertTitle = messageData.optString("title");
            alertMessage = messageData.optString("message");
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            // Passes the parse exception as cause, whereas showAlert fails without telling Unity
            // at all.
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebaseError.INVALID_JSON_FORMAT, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
            return;
        }

        try {
            Gamebase.Util.showAlert(UnityPlayer.currentActivity, alertTitle, alertMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Fires for whichever button is clicked and ignores which, so Unity gets the
                    // same reply, with null error and null data, for any button.
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, null, null, null));
                }
            });
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
            GamebaseException gamebaseException = GamebaseError.newError(domain, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, e);
            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, gamebaseException, null, null));
        }
    }
}
