/*
 * Base for the auth tests. start clears the shared reply list, starts the host and loads the two
 * plugins. Each async call then sends a scheme under a fresh handle and polls the host's sent
 * lines until a reply with that handle appears. code and login read the error code or the userId
 * from that reply, while sync calls UnityMessageReceiver.getSync directly.
 */
package com.pridalio.gamebase;

import com.pridalio.example.UnityHost;
import com.pridalio.gamebase.communicator.UnityMessageReceiver;

import org.json.JSONObject;

/** Unity's calls for the auth tests: each async scheme waits for its reply. */
abstract class AuthCalls {
    static final String INITIALIZE = "{\"appID\":\"sample-app\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\","
            + "\"enablePopup\":true,\"enableBanPopup\":true}";
    static final String GUEST = "{\"providerName\":\"guest\"}";

    final UnityHost host = new UnityHost();
    /**
     * Counts up from 1 for each instance, so every async call in a test has its own handle to
     * match.
     */
    private int handle;

    void start() throws Exception {
        // sent is static, so replies left by earlier tests are cleared before handles restart at
        // 1.
        UnityHost.sent().clear();
        host.start();
        host.exec("init com.pridalio.gamebase.gamebaseplugin.GamebasePlugin");
        host.exec("init com.pridalio.gamebase.gamebaseplugin.GamebaseAuthPlugin");
    }

    /** Sends an async scheme; its reply, once it comes. */
    JSONObject call(String scheme, String jsonData) throws Exception {
        send(scheme, jsonData);
        return reply(handle);
    }

    int send(String scheme, String jsonData) throws Exception {
        host.exec("async " + new JSONObject().put("scheme", "gamebase://" + scheme).put("handle", ++handle)
                .put("gameObjectName", "A").put("requestMethodName", "M").put("jsonData", jsonData));
        return handle;
    }

    JSONObject reply(int handle) throws Exception {
        // Up to 500 polls 0.02 s apart, about 10 s, before the test fails.
        for (int i = 0; i < 500; i++) {
            synchronized (UnityHost.sent()) {
                for (String line : UnityHost.sent()) {
                    // Each sent line is a prefix and a space, followed by the reply JSON.
                    JSONObject reply = new JSONObject(line.substring(line.indexOf(' ') + 1));
                    if (reply.getInt("handle") == handle) {
                        return reply;
                    }
                }
            }
            host.waitFor(0.02);
        }
        throw new AssertionError("no reply to " + handle);
    }

    /** The error code of a reply; 0 for success. */
    int code(String scheme, String jsonData) throws Exception {
        String error = call(scheme, jsonData).getString("gamebaseError");
        // An empty gamebaseError means success; otherwise it is itself a JSON string holding code.
        return error.isEmpty() ? 0 : new JSONObject(error).getInt("code");
    }

    /** The userId a login reply carries. */
    String login(String scheme, String jsonData) throws Exception {
        JSONObject reply = call(scheme, jsonData);
        return new JSONObject(reply.getString("jsonData")).getJSONObject("member").getString("userId");
    }

    static String sync(String scheme, String jsonData) {
        // jsonData goes between quotes without escaping, so it must hold no quote or backslash.
        return UnityMessageReceiver.getSync("{\"scheme\":\"gamebase://" + scheme + "\",\"jsonData\":\"" + jsonData + "\"}");
    }
}
