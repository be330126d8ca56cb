/*
 * Base for per-push handlers: the constructor stores the push, and subclasses implement onReceive
 * and report completion through the listener.
 */
package com.pridalio.android.gamebase.serverpush;

public abstract class ServerPushEventHandler
{
    public static final String TAG = ServerPushEventHandler.class.getSimpleName();

    protected ServerPushData mServerPushData;
    /**
     * Reads mServerPushData at call time, so a handler constructed with null throws here.
     */
    protected ServerPushEventMessage makeServerPushEventMessage() {
        return new ServerPushEventMessage(mServerPushData.type, mServerPushData.data);
    }

    public ServerPushEventHandler(ServerPushData serverPushData) {

        mServerPushData = serverPushData;
    }

    public abstract void onReceive(OnServerPushEventHandlerFinishedListener onServerPushEventHandlerFinishedListener);

    public interface OnServerPushEventHandlerFinishedListener {
        void onFinished(ServerPushEventMessage message);
    }

}
