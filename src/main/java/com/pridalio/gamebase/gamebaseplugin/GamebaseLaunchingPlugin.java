/*
 * Bridges Gamebase launching calls to Unity. The constructor registers four sync handlers in
 * DelegateManager, keyed by the scheme constants, so creating one instance is what makes those
 * schemes callable. Status queries return Gamebase's answer as a string. Adding the update
 * listener records where Unity wants callbacks, and later status changes are pushed there through
 * UnityMessageSender. Every handler returns an empty string when Gamebase throws.
 */
package com.pridalio.gamebase.gamebaseplugin;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.LaunchingOnUpdateListener;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.gamebase.communicator.DelegateManager;
import com.pridalio.gamebase.communicator.UnityMessageSender;
import com.pridalio.gamebase.communicator.message.NativeMessage;
import com.pridalio.gamebase.communicator.message.UnityMessage;

import org.json.JSONObject;

public class GamebaseLaunchingPlugin {

    private String domain = "com.pridalio.gamebase.androidplugin." + GamebaseLaunchingPlugin.class.getSimpleName();

    /**
     * Callback target shared by the listener and the add/remove handlers. Only one target is kept,
     * so a second add replaces the first one's handle and destination.
     */
    private String gameObjectName;
    private String requestMethodName;
    private int handle;

    public GamebaseLaunchingPlugin() {
        DelegateManager.getInstance().addSyncDelegate(GamebaseLaunching.LAUNCHING_API_ADD_UPDATE_STATUSLISTENER, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage unityMessage) {
                return addOnUpdateStatusListener(unityMessage);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseLaunching.LAUNCHING_API_REMOVE_UPDATE_STATUSLISTENER, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage unityMessage) {
                return removeOnUpdateStatusListener(unityMessage);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseLaunching.LAUNCHING_API_GET_LAUNCHING_INFORMATIONS, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage unityMessage) {
                return getLaunchingInformations(unityMessage);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseLaunching.LAUNCHING_API_GET_LAUNCHING_STATUS, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage unityMessage) {
                return getLaunchingStatus(unityMessage);
            }
        });
    }

    /**
     * Scheme strings that must match what Unity sends in UnityMessage.scheme. The add scheme is
     * also reused as the scheme of every callback message.
     */
    private class GamebaseLaunching {

        public static final String LAUNCHING_API_ADD_UPDATE_STATUSLISTENER = "gamebase://addOnUpdateStatusListener";
        public static final String LAUNCHING_API_REMOVE_UPDATE_STATUSLISTENER = "gamebase://removeOnUpdateStatusListener";
        public static final String LAUNCHING_API_GET_LAUNCHING_INFORMATIONS = "gamebase://getLaunchingInformations";
        public static final String LAUNCHING_API_GET_LAUNCHING_STATUS = "gamebase://getLaunchingStatus";
    }

    private String getLaunchingInformations(UnityMessage unityMessage)
    {
        String returnValue = "";
        try {
            returnValue = Gamebase.Launching.getLaunchingInformations().toJsonString();
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
        }

        return returnValue;
    }

    private String getLaunchingStatus(UnityMessage unityMessage)
    {
        String returnValue = "";
        try {
            // The status is converted by string concatenation, so Unity receives its plain string
            // form rather than JSON.
            returnValue = "" + Gamebase.Launching.getLaunchingStatus();
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
        }

        return returnValue;
    }

    /**
     * One listener instance serves both add and remove, so removal passes Gamebase the same object
     * that was added. On each update it sends the status JSON, or an empty jsonData for a null
     * status, to the target stored by the last add.
     */
    private LaunchingOnUpdateListener launchingOnUpdateListener = new LaunchingOnUpdateListener() {
        @Override
        public void onUpdate(LaunchingStatus launchingStatus) {
            String returnValue = "";

            if(launchingStatus != null) {
                returnValue = launchingStatus.toJsonString();
            }

            UnityMessageSender.getInstance().sendMessage(gameObjectName, requestMethodName, new NativeMessage(GamebaseLaunching.LAUNCHING_API_ADD_UPDATE_STATUSLISTENER, handle, null, returnValue, null));
        }
    };

    private String addOnUpdateStatusListener(UnityMessage unityMessage)
    {
        String returnValue = "";
        try {
            JSONObject result = new JSONObject();

            // The target is stored before registering; the listener reads these fields each time
            // it fires.
            handle = unityMessage.handle;
            gameObjectName = unityMessage.gameObjectName;
            requestMethodName = unityMessage.requestMethodName;

            // The result is a JSON object such as {"isSuccess":true}, carrying the boolean
            // returned by Gamebase.
            result.put("isSuccess", Gamebase.Launching.addOnUpdateStatusListener(launchingOnUpdateListener));

            returnValue = result.toString();
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
        }

        return returnValue;
    }

    private String removeOnUpdateStatusListener(UnityMessage unityMessage)
    {
        String returnValue = "";
        try {
            JSONObject result = new JSONObject();

            // Clearing the target first means a callback that still arrives sends to an empty
            // object name, which UnityMessageSender refuses to send.
            handle = -1;
            gameObjectName = "";
            requestMethodName = "";

            result.put("isSuccess", Gamebase.Launching.removeOnUpdateStatusListener(launchingOnUpdateListener));

            returnValue = result.toString();
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
        }

        return returnValue;
    }
}
