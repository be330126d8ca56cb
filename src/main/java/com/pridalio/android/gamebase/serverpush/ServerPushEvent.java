/*
 * Callback that receives each server push event as a message.
 */
package com.pridalio.android.gamebase.serverpush;

public interface ServerPushEvent {
    void onReceive(ServerPushEventMessage message);
}
