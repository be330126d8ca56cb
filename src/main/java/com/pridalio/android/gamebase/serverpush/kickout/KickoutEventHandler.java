/*
 * Handles a kickout server push and resolves its finished-listener exactly once per stamp.
 * onReceive records the stamp and listener in a static map shared by all handlers, and drops a
 * push whose stamp is still pending. For a logged-in user it then disconnects the socket, stops
 * the heartbeat and logs out, each only when its push flag is set. It then either resolves at once
 * or starts KickoutAlertActivity. That activity's onDestroy calls the static close listener, which
 * resolves the entry for the stamp it carried.
 */
package com.pridalio.android.gamebase.serverpush.kickout;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseHeartbeat;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEventHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Kickout Event Handler
 */
public class KickoutEventHandler extends ServerPushEventHandler {
    public static final String TAG = KickoutEventHandler.class.getSimpleName();
    /**
     * Pending kickouts keyed by stamp. An entry lives from onReceive until onFinished removes it,
     * and while it exists a push with the same stamp is ignored.
     */
    private static Map<String, OnServerPushEventHandlerFinishedListener> sKickoutServerPushEventHashMap
            = new ConcurrentHashMap<String, OnServerPushEventHandlerFinishedListener>();
    /**
     * Overwritten by every constructor, so it always belongs to the most recently built handler.
     * KickoutAlertActivity reads it when it is destroyed.
     */
    private static OnKickoutActivityCloseListener sOnKickoutActivityCloseListener = null;
    /**
     * Read once at construction. A null here makes onReceive skip every kickout step.
     */
    public String gamebaseUserId = null;
    /**
     * Application context used to start the popup. When it is null, no popup is started and logout
     * is skipped.
     */
    public Context context = null;
    /**
     * Stamp this handler accepted in onReceive. It stays null if the push was ignored as a
     * duplicate.
     */
    private String mCurrentStamp;


    /**
     * Kickout 팝업 Activity가 닫힌 시점을 전달받기 위한 Listener를 리턴합니다.
     *
     * @return Kickout 팝업 종료 Listener 입니다.
     */
    public static OnKickoutActivityCloseListener getKickoutActivityCloseListener() {
        // Returns null until a handler has been constructed, which is why the activity checks
        // before calling it.
        return sOnKickoutActivityCloseListener;
    }

    /**
     * Kickout ServerPush Event Handler 생성자 입니다.
     *
     * @param serverPushData server push data 입니다.
     */
    public KickoutEventHandler(ServerPushData serverPushData) {
        super(serverPushData);
        gamebaseUserId = Gamebase.getUserID();
        context = GamebaseSystemInfo.getInstance().getApplicationContext();
        // Replaces any earlier handler's listener. The stamp passed in still selects the right
        // entry in the shared map, so an older pending kickout is resolved correctly.
        sOnKickoutActivityCloseListener = new OnKickoutActivityCloseListener() {
            @Override
            public void onClose(String stamp) {
                onFinished(stamp);
            }
        };

    }

    /**
     * 서버푸시가 오면 실행되는 이벤트 핸들러입니다.
     *
     * @param listener server push 처리이기 때문에 handler finished listener를 이용해서 이벤트를 처리합니다.
     */
    @Override
    public void onReceive(@NonNull OnServerPushEventHandlerFinishedListener listener) {
        // 같은 stamp의 Kickout이 처리 중이면 이번 이벤트는 무시합니다.
        synchronized (this) {
            String stamp = mServerPushData.stamp;

            // Example: a second push with stamp "s" arrives while "s" is pending. It returns
            // without touching its own listener, and only the first listener is resolved later.
            if (sKickoutServerPushEventHashMap.containsKey(stamp)) {
                Logger.d(TAG, "KickoutMessage is already arrived and is on the process." +
                        "This event is ignored until all processes will be finished.");
                return;
            } else {
                mCurrentStamp = stamp;
                sKickoutServerPushEventHashMap.put(stamp, listener);
            }
        }

        // With no logged-in user nothing else runs, and the listener is resolved at once.
        if (null != gamebaseUserId) {

            // The socket and heartbeat are shut down before logout runs, each under its own flag.
            disconnectWebSocket();

            stopHeartbeat();

            logout();

            // When the push disables the popup, the kickout is resolved right after logout.
            if (!enableKickoutPopup()) {
                Logger.d(TAG, "You set the enableKickoutPopup to false. " +
                        "Therefore, The Kickout Popup would be not shown.");

                onFinished(mCurrentStamp);
            } else {
                // Resolution is deferred here until the activity is destroyed.
                showKickoutActivity();
            }
        } else {
            onFinished(mCurrentStamp);
        }
    }

    private void onFinished(String stamp) {
        // Removing rather than reading makes a second call for the same stamp find null and do
        // nothing.
        OnServerPushEventHandlerFinishedListener kickoutListener = sKickoutServerPushEventHashMap.remove(stamp);

        if (null != kickoutListener) {
            Logger.d(TAG, "Resolving kickout callback.");

            // Resolve ServerPush Listener
            kickoutListener.onFinished(makeServerPushEventMessage());
        }

    }

    /**
     * Kickout 팝업 Activity를 띄웁니다.
     */
    private void showKickoutActivity() {
        // Resolves even on failure, so the stamp does not stay in the map and block later pushes
        // with it.
        if (null == context) {
            Logger.e(TAG, "Application Context saved at Gamebase is null. " +
                    "Showing Kickout activity is halt.");

            onFinished(mCurrentStamp);
            return;
        }

        String alertTitle;
        String alertMessage;
        String alertButtonText;

        // Any exception from the lookups replaces all three texts with the fixed defaults, not
        // just the one that failed.
        try {
            alertTitle = popupText("title");
            alertMessage = popupText("message");
            alertButtonText = DisplayLanguage.getLanguageSet().common_close_button;
        } catch (Exception e) {
            // ServerPushMessage로부터 Text를 뽑아오지 못한 경우 영문으로 표현하고 로그를 찍는다.
            Logger.i(TAG, "ServerPushMessage does not have a matched text. Set default text.");

            alertTitle = "";
            alertMessage = "YOU KICKED OUT.";
            alertButtonText = "OK";
        }

        Intent intent = new Intent(context, KickoutAlertActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is added to FLAG_ACTIVITY_CLEAR_TOP; it is required when starting
        // an Activity from an application Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("alertTitle", alertTitle);
        intent.putExtra("alertMessage", alertMessage);
        intent.putExtra("alertButtonText", alertButtonText);
        // The stamp makes the round trip to the activity and back through onClose.
        intent.putExtra("stamp", mCurrentStamp);
        context.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    private String popupText(String key) throws Exception {
        // Lookup order is the display-language entry, then the entry named by defaultLanguage.
        // With no popupMap, every key yields "".
        String displayLanguage = Gamebase.getDisplayLanguageCode();

        if (null == mServerPushData.popupMap) {
            return "";
        }

        String defaultLanguageInServerPushData = (String) mServerPushData.popupMap.get("defaultLanguage");
        Map<String, Object> messagesInServerPushData = (Map<String, Object>) mServerPushData.popupMap.get("messages");
        // A missing "messages" map throws here, and showKickoutActivity falls back to the
        // defaults.
        Map<String, Object> popupMessageInServerPushData = (Map<String, Object>) messagesInServerPushData.get(displayLanguage);

        if (null == popupMessageInServerPushData) {
            Logger.i(TAG, "ServerPushMessage does not have " +
                    "the text with displayLanguage(" + displayLanguage + ").");
            Logger.i(TAG, "Instead of the displayLanguage(" + displayLanguage + "), " +
                    "server push default language(" + defaultLanguageInServerPushData + ") will be set.");

            popupMessageInServerPushData = (Map<String, Object>) messagesInServerPushData.get(defaultLanguageInServerPushData);
        }

        // If neither language has an entry, this throws and the caller uses the defaults. A
        // missing key returns null.
        return (String) popupMessageInServerPushData.get(key);
    }

    /**
     * WebSocket 연결 해제입니다.
     */
    private void disconnectWebSocket() {
        if (mServerPushData.isDisconnect) {
            GamebaseWebSocket.getInstance().disconnect();
        }
    }

    /**
     * Heartbeat 종료입니다.
     */
    private void stopHeartbeat() {
        if (mServerPushData.isStopHeartbeat) {
            GamebaseHeartbeat.getInstance().stop();
        }
    }


    /**
     * Kickout 팝업을 유저에게 보여줄 것인지에 대한 여부를 결정합니다.
     *
     * @return 팝업을 보여줄 것인지에 대한 여부입니다.
     */
    private boolean enableKickoutPopup() {
        return mServerPushData.isPopup;
    }

    /**
     * Logout 입니다.
     */
    private void logout() {
        if (mServerPushData.isLogout) {
            if (null == context) {
                Logger.e(TAG, "Application Context saved at Gamebase is null. " +
                        "Showing Kickout activity is halt.");
            } else {
                // Runs only when the push requests logout and a context exists.
                Gamebase.logout(null, null);
            }
        }
    }

    /**
     * KickoutActivity 종료 연결 Listener.
     */
    public interface OnKickoutActivityCloseListener {
        /**
         * Receives the stamp the activity was started with.
         */
        void onClose(String stamp);
    }
}
