/*
 * Serializes a NativeMessage to JSON with Gson and delivers it to a named Unity GameObject method
 * through UnityPlayer.UnitySendMessage. The public sendMessage stores its three arguments in the
 * singleton's fields and then calls the private sendMessage, which reads them back. Each call
 * overwrites the fields left by the previous one.
 */
package com.pridalio.gamebase.communicator;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.gamebase.communicator.message.NativeMessage;
import com.unity3d.player.UnityPlayer;

public class UnityMessageSender {

    private static UnityMessageSender instance;

    private NativeMessage message;
    private String gameObjectName;
    private String requestMethodName;

    public static UnityMessageSender getInstance() {
        if (instance == null) {
            instance = new UnityMessageSender();
        }
        return instance;
    }

    private void setGameObjectName(String gameObjectName) {
        this.gameObjectName = gameObjectName;
    }

    private void setRequestMethodName(String requestMethodName) {
        this.requestMethodName = requestMethodName;
    }

    private void setMessage(NativeMessage message) {
        this.message = message;
    }

    private void sendMessage() {
        // An empty target name, which the plugins set after removing a listener, makes the call
        // log an error and send nothing.
        if(this.gameObjectName.isEmpty()) {
            Logger.e("Unity", "[Plugin][UnityMessageSender] Game object for HSP is empty. Failed to send unity message.");
            return;
        }

        String jsonString = new Gson().toJson(this.message);

        Logger.d("Unity", "[Plugin][UnityMessageSender] sendMessage jsonString : " + jsonString);

        UnityPlayer.UnitySendMessage(this.gameObjectName, this.requestMethodName, jsonString);
    }

    public void sendMessage(String gameObjectName, String requestMethodName, NativeMessage message) {

        setGameObjectName(gameObjectName);
        setRequestMethodName(requestMethodName);
        setMessage(message);

        sendMessage();
    }
}
