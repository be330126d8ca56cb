// Stand-in for the Gamebase gateway, the game's server (not rebuilt here): one WebSocket on
// 127.0.0.1 that answers each request frame through the API registered for its productId and
// apiId, and can push frames on its own. Frames and shapes: ../shared/stand-ins.md.
package com.pridalio.stubs.gateway;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayServer {

    /** One API of the gateway: it answers a request with the body of the reply. */
    public interface Api {
        JSONObject handle(Request request) throws JSONException, Failure;
    }

    /** A request frame as the client sends it. */
    public static class Request {
        public final JSONObject frame;
        public final String productId;
        public final String apiId;
        public final JSONObject parameters;
        public final JSONObject headers;
        public final JSONObject payload;

        Request(JSONObject frame) throws JSONException {
            this.frame = frame;
            productId = frame.optString("productId");
            apiId = frame.optString("apiId");
            parameters = frame.has("parameters") ? frame.getJSONObject("parameters") : new JSONObject();
            headers = frame.has("headers") ? frame.getJSONObject("headers") : new JSONObject();
            payload = frame.has("payload") ? new JSONObject(frame.getString("payload")) : new JSONObject();
        }

        public String accessToken() {
            return headers.optString("X-TCGB-Access-Token", null);
        }
    }

    /** A failed answer: a negative result code, and a body that may go with it. */
    public static class Failure extends Exception {
        public final int resultCode;
        public final JSONObject body;

        public Failure(int resultCode, String message) {
            this(resultCode, message, new JSONObject());
        }

        public Failure(int resultCode, String message, JSONObject body) {
            super(message);
            this.resultCode = resultCode;
            this.body = body;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Api> apis = new HashMap<>();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    /** Every request frame received, in order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    /** The members, their access tokens and bans: login fills it, heartbeat asks it. */
    public final Members members = new Members();

    public void register(String productId, String apiId, Api api) {
        apis.put(productId + "/" + apiId, api);
    }

    public Api api(String productId, String apiId) {
        return apis.get(productId + "/" + apiId);
    }

    public GatewayServer start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new Listener());
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    /** The address the client is pointed at. */
    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/lh";
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** Sends a frame of the server's own to every open socket. */
    public void push(JSONObject frame) {
        for (WebSocket socket : sockets) {
            socket.send(frame.toString());
        }
    }

    synchronized JSONObject answer(JSONObject frame) throws JSONException {
        received.add(frame);
        Request request = new Request(frame);
        JSONObject header = new JSONObject();
        header.put("transactionId", request.headers.optString("X-TCGB-Transaction-Id"));
        JSONObject reply;
        Api api = apis.get(request.productId + "/" + request.apiId);
        try {
            if (api == null) {
                throw new Failure(-4000400, "Unknown API " + request.productId + "/" + request.apiId);
            }
            reply = api.handle(request);
            if (reply == null) {
                reply = new JSONObject();
            }
            header.put("isSuccessful", true).put("resultCode", 0).put("resultMessage", "SUCCESS");
        } catch (Failure failure) {
            reply = failure.body;
            header.put("isSuccessful", false).put("resultCode", failure.resultCode).put("resultMessage", failure.getMessage());
        }
        reply.put("header", header);
        return reply;
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            sockets.add(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                webSocket.send(answer(new JSONObject(text)).toString());
            } catch (JSONException e) {
                System.out.println("[gateway] unreadable frame: " + text);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sockets.remove(webSocket);
            webSocket.close(code, reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(webSocket);
        }
    }
}
