/*
 * Callback that receives each message an Observable broadcasts.
 */
package com.pridalio.android.gamebase.observer;

public interface Observer {
    void onUpdate(ObserverMessage message);
}
