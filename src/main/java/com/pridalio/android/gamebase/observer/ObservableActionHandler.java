/*
 * Base for handlers that turn one ObserverData into an ObserverMessage. Subclasses do their work
 * in onReceive and report the message through the finished listener.
 */
package com.pridalio.android.gamebase.observer;

public abstract class ObservableActionHandler {

    protected final ObserverData mObserverData;

    public ObservableActionHandler(ObserverData data) {
        mObserverData = data;
    }

    /**
     * Builds a new message from the stored type, code and message on each call.
     */
    protected ObserverMessage makeObserverMessage() {
        return ObserverMessage.from(mObserverData);
    }

    public abstract void onReceive(OnObservableActionHandlerFinishedListener listener);

    public interface OnObservableActionHandlerFinishedListener {
        void onFinished(ObserverMessage message);
    }
}
