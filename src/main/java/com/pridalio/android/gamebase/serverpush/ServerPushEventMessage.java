/*
 * Holds a server push event's type and data as two immutable strings, set once by the constructor.
 */
package com.pridalio.android.gamebase.serverpush;

import com.pridalio.android.gamebase.base.ValueObject;

public final class ServerPushEventMessage extends ValueObject {

    public final String type;
    public final String data;

    public ServerPushEventMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
