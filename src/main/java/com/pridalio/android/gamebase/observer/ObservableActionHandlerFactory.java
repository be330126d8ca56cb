/*
 * Chooses the handler for an ObserverData by its type string. launching, network and heartbeat get
 * their own classes; any other type gets an inline handler that reports the plain message.
 */
package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatObservableActionHandler;
import com.pridalio.android.gamebase.observer.launching.LaunchingObservableActionHandler;
import com.pridalio.android.gamebase.observer.network.NetworkObservableActionHandler;

public class ObservableActionHandlerFactory {

    /**
     * Never returns null: a type without a handler of its own is passed on as it is.
     */
    public ObservableActionHandler create(final ObserverData data) {
        // The literal is the receiver of equals, so a null type falls through to the default
        // handler without throwing.
        if ("launching".equals(data.type)) {
            return new LaunchingObservableActionHandler(data);
        } else if ("network".equals(data.type)) {
            return new NetworkObservableActionHandler(data);
        } else if ("heartbeat".equals(data.type)) {
            return new HeartbeatObservableActionHandler(data);
        }
        return new ObservableActionHandler(data) {
            @Override
            public void onReceive(OnObservableActionHandlerFinishedListener listener) {
                // With a null listener, the message is dropped.
                if (listener != null) {
                    listener.onFinished(makeObserverMessage());
                }
            }
        };
    }
}
