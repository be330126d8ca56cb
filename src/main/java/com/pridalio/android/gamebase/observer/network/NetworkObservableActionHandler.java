/*
 * Handles a network observer event by building the message from its ObserverData and handing it
 * straight to the finished listener.
 */
package com.pridalio.android.gamebase.observer.network;

import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;

public class NetworkObservableActionHandler extends ObservableActionHandler {
    public NetworkObservableActionHandler(ObserverData data) {
        super(data);
    }

    @Override
    public void onReceive(OnObservableActionHandlerFinishedListener listener) {
        // With a null listener, no message is built.
        if (listener != null) {
            listener.onFinished(makeObserverMessage());
        }
    }
}
