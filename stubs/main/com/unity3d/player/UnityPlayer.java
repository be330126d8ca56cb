// Stand-in for Unity's player class (not served): the host engine is not rebuilt here.
// It keeps the current activity and prints and keeps each message sent to the game.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Every message sent to Unity, as "gameObject.method: message". */
    public static final List<String> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        synchronized (sentMessages) {
            sentMessages.add(line);
        }
        System.out.println("[Unity] " + line);
    }
}
