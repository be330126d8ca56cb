/*
 * Keeps two static registries that map a scheme string to a listener: sync listeners return a
 * string result, async listeners return nothing. Plugin constructors fill them and
 * UnityMessageReceiver looks schemes up in them. Registering a scheme again replaces the earlier
 * listener, and looking up an unregistered scheme yields null.
 */
package com.pridalio.gamebase.communicator;

import com.pridalio.gamebase.communicator.message.UnityMessage;

import java.util.HashMap;
import java.util.Map;

public class DelegateManager {

    private static DelegateManager instance;
    private static Map<String, SyncListener> syncDelegateMap = new HashMap<>();
    private static Map<String, AsyncListener> asyncDelegateMap = new HashMap<>();

    /**
     * Both maps are static, so the instance holds no state of its own; it only gives callers an
     * object through which to reach the static methods.
     */
    public static DelegateManager getInstance() {
        if (instance == null) {
            instance = new DelegateManager();
        }
        return instance;
    }

    public static void addSyncDelegate(String scheme, SyncListener event)
    {
        syncDelegateMap.put(scheme, event);
    }

    public static SyncListener getSyncDelegate(String scheme)
    {
        return syncDelegateMap.get(scheme);
    }

    public static void addAsyncDelegate(String scheme, AsyncListener event)
    {
        asyncDelegateMap.put(scheme, event);
    }

    public static AsyncListener getAsyncDelegate(String scheme)
    {
        return asyncDelegateMap.get(scheme);
    }

    public interface SyncListener {
        String onSyncDelegate(UnityMessage unityMessage);
    }

    public interface AsyncListener {
        void onAsyncDelegate(UnityMessage unityMessage);
    }
}
