// Part of the gateway stand-in (the game's server): a server push that the operator sends from the
// console. It builds the push frame (../shared/stand-ins.md) from the type, the flags and the data
// asked for, with the console's kickout popup texts per language, and sends it on every open socket.
package com.pridalio.stubs.gateway;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

public class ServerPush {
    private static final AtomicLong lastStamp = new AtomicLong();

    /** Sends a push of the given type; returns the frame sent. */
    public static JSONObject send(GatewayServer gateway, String type, boolean disconnect, boolean stopHeartbeat,
                                  boolean popup, boolean logout, String result) throws JSONException {
        JSONObject serverPush = new JSONObject().put("type", type).put("version", "1.0")
                .put("stamp", System.currentTimeMillis() + "-" + lastStamp.incrementAndGet())
                .put("disconnect", disconnect).put("stopHeartbeat", stopHeartbeat).put("popup", popup).put("logout", logout);
        JSONObject messages = new JSONObject()
                .put("en", new JSONObject().put("title", "Signed out")
                        .put("message", "The server ended this session (" + type + ")."))
                .put("ko", new JSONObject().put("title", "로그아웃")
                        .put("message", "서버가 이 세션을 종료했습니다 (" + type + ")."));
        JSONObject frame = new JSONObject()
                .put("header", new JSONObject().put("isSuccessful", true).put("resultCode", 0)
                        .put("resultMessage", "").put("serverPush", serverPush))
                .put("result", result)
                .put("popup", new JSONObject().put("defaultLanguage", "en").put("messages", messages));
        gateway.push(frame);
        return frame;
    }
}
