// Part of the gateway stand-in (the game's server): launching/getLaunching and getLaunchingStatus,
// answered from the console of one app (stubs/gateway-console.json) and from the request, and
// presence/heartbeat, answered by checking the access token against the gateway's Members.
package com.pridalio.stubs.gateway;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;

public class Launching implements GatewayServer.Api {

    public static final String CONSOLE_FILE = "stubs/gateway-console.json";

    /** The app's console: typeCode, idP, status, install, maintenance, notice?, tcProduct, tcIap. */
    public final JSONObject console;

    public Launching(JSONObject console) {
        this.console = console;
    }

    /** Registers launching and heartbeat on the gateway, with the console read from its file. */
    public static Launching register(GatewayServer gateway) throws IOException, JSONException {
        Launching launching = new Launching(new JSONObject(
                new String(Files.readAllBytes(Paths.get(CONSOLE_FILE)), StandardCharsets.UTF_8)));
        gateway.register("launching", "getLaunching", launching);
        gateway.register("launching", "getLaunchingStatus", launching);
        gateway.register("presence", "heartbeat", request -> heartbeat(gateway.members, request));
        return launching;
    }

    @Override
    public synchronized JSONObject handle(GatewayServer.Request request) throws JSONException {
        JSONObject launching = new JSONObject().put("status", new JSONObject(console.getJSONObject("status").toString()));
        if (request.apiId.equals("getLaunchingStatus")) {
            return new JSONObject().put("launching", launching);
        }
        JSONObject app = new JSONObject()
                .put("typeCode", console.getString("typeCode"))
                .put("accessInfo", new JSONObject().put("csInfo", console.getString("csInfo")))
                .put("relatedUrls", new JSONObject().put("csUrl", console.getString("csUrl")))
                .put("install", console.getJSONObject("install"))
                .put("idP", console.getJSONObject("idP"))
                .put("language", new JSONObject().put("deviceLanguage", request.parameters.optString("deviceLanguage", "en")));
        launching.put("app", app).put("maintenance", console.getJSONObject("maintenance"));
        if (console.has("notice")) {
            launching.put("notice", console.getJSONObject("notice"));
        }
        return new JSONObject(new JSONObject()
                .put("launching", launching)
                .put("tcProduct", console.getJSONObject("tcProduct"))
                .put("tcIap", console.getJSONArray("tcIap"))
                .put("request", new JSONObject().put("language", request.parameters.optString("displayLanguage", "en")))
                .toString());
    }

    static JSONObject heartbeat(Members members, GatewayServer.Request request) throws GatewayServer.Failure {
        String userId = members.userOf(request.accessToken());
        if (userId == null || !userId.equals(request.payload.optString("userId"))) {
            throw new GatewayServer.Failure(-4010204, "Invalid member");
        }
        if (members.banned.contains(userId)) {
            throw new GatewayServer.Failure(-4010205, "Banned member");
        }
        return null;
    }
}
