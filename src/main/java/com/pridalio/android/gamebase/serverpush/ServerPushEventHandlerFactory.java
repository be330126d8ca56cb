/*
 * Chooses a handler for a received server push by its type string. Types appKickout and
 * transferKickout, matched ignoring case, get a KickoutEventHandler; any other type gets an
 * anonymous handler that only logs a warning and forwards the push's type and data to the finished
 * listener.
 */
package com.pridalio.android.gamebase.serverpush;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.kickout.KickoutEventHandler;

public class ServerPushEventHandlerFactory
{
    public static final String TAG = ServerPushEventHandlerFactory.class.getSimpleName();

    public ServerPushEventHandlerFactory() {
    }

    public ServerPushEventHandler create(@NonNull final ServerPushData serverPushData) {
        ServerPushEventHandler serverPushEventHandler;
        final String serverPushType = serverPushData.type;
        // serverPushData.type must be non-null, since a null type throws NullPointerException on
        // this call; matching ignores case, so "APPKICKOUT" also selects the kickout handler.
        if (serverPushType.equalsIgnoreCase("appKickout") || serverPushType.equalsIgnoreCase("transferKickout")) {
            serverPushEventHandler = new KickoutEventHandler(serverPushData);
        } else {
            // 내부적으로 정의하지 않은 ServerPushType은 SDK에서 기능을 지원하지 않으므로 별도로 처리하지 않는다.
            // 다만, 게임에서 별도의 처리를 할 수 있도록 Handler에서 개발사로 해당 시그널을 넘겨준다.
            serverPushEventHandler = new ServerPushEventHandler(serverPushData) {

                @Override
                public void onReceive(OnServerPushEventHandlerFinishedListener onServerPushEventHandlerFinishedListener) {
                    Logger.w(TAG, "The ServerPushType(" + serverPushType + ") is not defined internally. Therefore, there is nothing to do.");
                    // A null listener skips the callback, while the warning above is still logged.
                    if (onServerPushEventHandlerFinishedListener != null) {
                        onServerPushEventHandlerFinishedListener.onFinished(makeServerPushEventMessage());
                    }
                }
            };
        }
        
        return serverPushEventHandler;
    }
}
