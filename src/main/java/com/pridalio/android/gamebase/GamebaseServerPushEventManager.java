package com.pridalio.android.gamebase;

import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventHandler;
import com.pridalio.android.gamebase.serverpush.ServerPushEventHandlerFactory;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A singleton class responsible for handling server push events.
 */
final class GamebaseServerPushEventManager {
    private static final String TAG = GamebaseServerPushEventManager.class.getSimpleName();

    /**
     * Copy-on-write set: listeners may be added or removed while notifyAllListeners iterates, and
     * duplicates are rejected by equals.
     */
    private Set<ServerPushEvent> mServerPushEventListeners = new CopyOnWriteArraySet<>();
    public ServerPushEventHandlerFactory mHandlerFactory = new ServerPushEventHandlerFactory();

    private LifeCycleListener mLifeCycleListener = new LifeCycleListener();

    /**
     * Plain ArrayList, not synchronized. onEvent and the lifecycle callbacks are assumed to run on
     * the same thread.
     */
    private List<ServerPushEventHandler> mPendingHandlerArray = new ArrayList<>();

    private GamebaseServerPushEventManager() {
    }

    public static GamebaseServerPushEventManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Registers a server push event callback.
     * @param event A callback which will be called when a server push message is received.
     */
    public void addServerPushEvent(ServerPushEvent event) {
        if (null == event) {
            Logger.w(TAG, "The server push event can not be null.");
            return;
        }

        // add returns false when the set already holds an equal event, so the name means the
        // opposite of its value.
        boolean isAdded = mServerPushEventListeners.add(event);
        if (isAdded == false) {
            Logger.w(TAG, "Adding ServerPushEvent failed. Gamebase already have a same event.");
        }
    }

    /**
     * Unregisters a server push event callback.
     * @param event A callback which will be called when a server push message is received.
     */
    public void removeServerPushEvent(ServerPushEvent event) {
        if (null == event) {
            Logger.w(TAG, "The server push event can not be null.");
            return;
        }

        boolean isRemoved = mServerPushEventListeners.remove(event);
        if (isRemoved == false) {
            Logger.w(TAG, "Removing ServerPushEvent failed. Gamebase does not have the event(" + event.toString() + ").");
        }
    }

    /**
     * Unregisters all server push event callbacks.
     */
    public void removeAllServerPushEvent() {
        mServerPushEventListeners.clear();
    }

    /**
     * Handles a received server push message, or queues it while the application is in background.
     * @param serverPushData Data of the server push message received from the push server.
     */
    public void onEvent(ServerPushData serverPushData) {
        ServerPushEventHandler handler = mHandlerFactory.create(serverPushData);

        // While in background, handlers are queued rather than run and are replayed in arrival
        // order on the next foreground transition.
        if (mLifeCycleListener.isForeground() == false) {
            Logger.d(TAG, "Application is on background. ServerPushEvent will be resolved when the application reveals on foreground");
            mPendingHandlerArray.add(handler);
        } else {
            handler.onReceive(mHandlerFinishedListener);
        }
    }

    /**
     * Callback which is called when a {@link ServerPushEventHandler} is finished. Server push event callbacks will be called on UI thread.
     */
    private ServerPushEventHandler.OnServerPushEventHandlerFinishedListener mHandlerFinishedListener = new ServerPushEventHandler.OnServerPushEventHandlerFinishedListener() {
        @Override
        public void onFinished(final ServerPushEventMessage eventMessage) {
            // Listener callbacks are always posted to the main looper, whatever thread the handler
            // finished on.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyAllListeners(eventMessage);
                }
            });
        }
    };

    /**
     * Receives information on a server push message from a internal handler and passes it to event callbacks.
     *
     * @param eventMessage Information on child type server push message.
     */
    public void notifyAllListeners(ServerPushEventMessage eventMessage) {
        Iterator<ServerPushEvent> iterator = mServerPushEventListeners.iterator();
        while (iterator.hasNext()) {
            ServerPushEvent event = iterator.next();
            // An exception from one listener is logged and does not stop delivery to the rest.
            try {
                event.onReceive(eventMessage);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w(TAG, "The ServerPushEvent is null. Please check the event callee.");
            }
        }
    }

    /**
     * @return Returns a activity lifecycle listener.
     */
    public ActivityLifecycleTracker.ActivityLifecycleListener getLifeCycleListener() {
        return mLifeCycleListener;
    }

    /**
     * Resolves all handlers queued while the application was in background state.
     */
    private void resolvePendingHandlers() {
        Iterator<ServerPushEventHandler> iterator = mPendingHandlerArray.iterator();
        while (iterator.hasNext()) {
            ServerPushEventHandler pendingHandler = iterator.next();
            // Each entry is removed before it runs, so a handler that throws is not replayed on
            // the next foreground transition.
            iterator.remove();
            pendingHandler.onReceive(mHandlerFinishedListener);
        }
    }

    private class LifeCycleListener implements ActivityLifecycleTracker.ActivityLifecycleListener {
        /**
         * Starts as foreground, so events that arrive before any lifecycle callback are handled
         * immediately.
         */
        private boolean mIsForeground = true;

        public LifeCycleListener() {
        }

        @Override
        public void onEnterForeground() {
            mIsForeground = true;
            resolvePendingHandlers();
        }

        @Override
        public void onEnterBackground() {
            mIsForeground = false;
        }

        public boolean isForeground() {
            return mIsForeground;
        }
    }

    private static class Singleton {
        private static final GamebaseServerPushEventManager INSTANCE = new GamebaseServerPushEventManager();
    }
}
