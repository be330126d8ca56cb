/*
 * Handler for heartbeat events that passes the event's code and message on without changing them.
 */
package com.pridalio.android.gamebase.observer.heartbeat;

import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;

public class HeartbeatObservableActionHandler extends ObservableActionHandler {

    public HeartbeatObservableActionHandler(ObserverData data) {
        super(data);
    }

    @Override
    public void onReceive(OnObservableActionHandlerFinishedListener listener) {
        // A null listener drops the message; otherwise the message is delivered at once on the
        // calling thread.
        if (listener != null) {
            listener.onFinished(makeObserverMessage());
        }
    }
}
