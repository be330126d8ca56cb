/*
 * Bridges Gamebase network queries and status-change notifications to Unity. The constructor
 * registers five sync handlers in DelegateManager, keyed by the scheme constants, so creating one
 * instance is what makes those schemes callable. getType and getTypeName return Gamebase's value
 * in string form, and isConnected wraps its boolean in a JSON object. Adding the status listener
 * records the Unity target; each later network change is then pushed there through
 * UnityMessageSender until the listener is removed. Every handler returns an empty string when
 * Gamebase throws.
 */
package com.pridalio.gamebase.gamebaseplugin;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.gamebase.communicator.DelegateManager;
import com.pridalio.gamebase.communicator.UnityMessageSender;
import com.pridalio.gamebase.communicator.message.NativeMessage;
import com.pridalio.gamebase.communicator.message.UnityMessage;

import org.json.JSONObject;

public class GamebaseNetworkPlugin {

    private String domain = "com.pridalio.gamebase.androidplugin." + GamebaseNetworkPlugin.class.getSimpleName();

    /**
     * Callback target shared by the listener and the add/remove handlers. Only one target is kept,
     * so a second add replaces the earlier handle, object name and method name.
     */
    private String gameObjectName;
    private String requestMethodName;
    private int handle;

    public GamebaseNetworkPlugin() {
        DelegateManager.getInstance().addSyncDelegate(GamebaseNetwork.NETWORK_API_GET_TYPE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage unityMessage) {
                return getType(unityMessage);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseNetwork.NETWORK_API_GET_TYPE_NAME, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage unityMessage) {
                return getTypeName(unityMessage);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseNetwork.NETWORK_API_IS_CONNECTED, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage unityMessage) {
                return isConnected(unityMessage);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseNetwork.NETWORK_API_ADD_ON_CHANGED_STATUS_LISTENER, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage unityMessage) {
                return addOnChangedStatusListener(unityMessage);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseNetwork.NETWORK_API_REMOVE_ON_CHANGED_STATUS_LISTENER, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage unityMessage) {
                return removeOnChangedStatusListener(unityMessage);
            }
        });
    }

    /**
     * Scheme strings that must match what Unity sends in UnityMessage.scheme. The add-listener
     * scheme is also reused as the scheme of every status callback.
     */
    private class GamebaseNetwork {

        public static final String NETWORK_API_GET_TYPE = "gamebase://getType";
        public static final String NETWORK_API_GET_TYPE_NAME = "gamebase://getTypeName";
        public static final String NETWORK_API_IS_CONNECTED = "gamebase://isConnected";
        public static final String NETWORK_API_ADD_ON_CHANGED_STATUS_LISTENER = "gamebase://addOnChangedStatusListener";
        public static final String NETWORK_API_REMOVE_ON_CHANGED_STATUS_LISTENER = "gamebase://removeOnChangedStatusListener";
    }

    private String getType(UnityMessage unityMessage)
    {
        String returnValue = "";
        try {
            // String concatenation turns the type value into text, so Unity gets its plain string
            // form, not JSON.
            returnValue = "" + Gamebase.Network.getType();
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
        }

        return returnValue;
    }

    private String getTypeName(UnityMessage unityMessage)
    {
        String returnValue = "";
        try {
            returnValue = "" + Gamebase.Network.getTypeName();
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
        }

        return returnValue;
    }

    private String isConnected(UnityMessage unityMessage)
    {
        String returnValue = "";
        try {
            JSONObject result = new JSONObject();

            // Produces for example {"isConnected":false}. An exception instead leaves the empty
            // string.
            result.put("isConnected", Gamebase.Network.isConnected());

            returnValue = result.toString();
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
        }

        return returnValue;
    }

    /**
     * One listener instance serves both add and remove, so removal passes Gamebase the same object
     * that was added. Each status is sent as its decimal text in jsonData, with the handle stored
     * by the last add, so Unity can match the callback to its request.
     */
    private NetworkManager.OnChangedStatusListener onChangedStatusListener = new NetworkManager.OnChangedStatusListener() {
        @Override
        public void onChangedStatus(int status) {
            UnityMessageSender.getInstance().sendMessage(gameObjectName, requestMethodName, new NativeMessage(GamebaseNetwork.NETWORK_API_ADD_ON_CHANGED_STATUS_LISTENER, handle, null, "" + status, null));
        }
    };

    private String addOnChangedStatusListener(UnityMessage unityMessage)
    {
        String returnValue = "";
        try {
            JSONObject result = new JSONObject();

            // The target is stored before registering; the listener reads these fields each time
            // it fires.
            handle = unityMessage.handle;
            gameObjectName = unityMessage.gameObjectName;
            requestMethodName = unityMessage.requestMethodName;

            // Carries the boolean returned by Gamebase, as in {"isSuccess":true}.
            result.put("isSuccess", Gamebase.Network.addOnChangedStatusListener(onChangedStatusListener));

            returnValue = result.toString();
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
        }

        return returnValue;
    }

    private String removeOnChangedStatusListener(UnityMessage unityMessage)
    {
        String returnValue = "";
        try {
            JSONObject result = new JSONObject();

            // Clearing the target first means a callback that still arrives sends to an empty
            // object name, which UnityMessageSender refuses to send.
            handle = -1;
            gameObjectName = "";
            requestMethodName = "";

            result.put("isSuccess", Gamebase.Network.removeOnChangedStatusListener(onChangedStatusListener));

            returnValue = result.toString();
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
        }

        return returnValue;
    }
}
