// Stand-in for the push server (not rebuilt here): HTTP on 127.0.0.1 that keeps each registration
// by app key and user, and answers the query from it. The client is PushFCMAdapter:
// POST /appkeys/{appKey}/tokens with the registration as JSON answers what it stored;
// GET /appkeys/{appKey}/tokens?uid=&pushType= answers the registration kept for that user.
// A failure is 400 or 404 with {"message"}.
package com.pridalio.stubs.push;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PushServer {

    private final MockWebServer server = new MockWebServer();
    /** The registrations, by "appKey/uid". */
    public final Map<String, JSONObject> registrations = new ConcurrentHashMap<>();

    public PushServer start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return answer(request);
                } catch (JSONException e) {
                    return reply(400, new JSONObject(), "Unreadable JSON: " + e.getMessage());
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    /** The address the client is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/push/v1";
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private MockResponse answer(RecordedRequest request) throws JSONException {
        HttpUrl url = request.getRequestUrl();
        int tokens = url.pathSegments().indexOf("tokens");
        String appKey = tokens > 0 ? url.pathSegments().get(tokens - 1) : "";
        if (tokens < 0 || appKey.isEmpty() || "null".equals(appKey)) {
            return reply(404, new JSONObject(), "Unknown app key or path " + url.encodedPath());
        }
        if ("POST".equals(request.getMethod())) {
            JSONObject registration = new JSONObject(request.getBody().readUtf8());
            if (registration.optString("token").isEmpty() || registration.optString("uid").isEmpty()) {
                return reply(400, new JSONObject(), "token and uid are needed");
            }
            registrations.put(appKey + "/" + registration.getString("uid"), registration);
            return reply(200, registration, null);
        }
        JSONObject registration = registrations.get(appKey + "/" + url.queryParameter("uid"));
        if (registration == null || !registration.optString("pushType").equals(url.queryParameter("pushType"))) {
            return reply(404, new JSONObject(), "No registration for user " + url.queryParameter("uid"));
        }
        return reply(200, registration, null);
    }

    private static MockResponse reply(int status, JSONObject body, String message) {
        try {
            if (message != null) {
                body.put("message", message);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
