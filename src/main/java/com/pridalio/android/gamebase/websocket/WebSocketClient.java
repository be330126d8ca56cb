package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>WebSocketClient</b>는 서버에 전송할 메시지를 관리합니다.<br>
 */
public class WebSocketClient {
    private static final String TAG = WebSocketClient.class.getSimpleName();
    private static final String DOMAIN = WebSocketClient.class.getCanonicalName();
    private static final long CONNECTION_TIMEOUT_MILLIS = 5000;

    private final String mUri;
    private final ExecutorService mExecutorService;
    private final WebSocket.WebSocketListener mWebSocketListener = new WebSocketListenerImpl();
    private final WebSocket mWebSocket;
    private final Map<String, WebSocketRequestCallback> mRequestCallbacks = new ConcurrentHashMap<>();
    /**
     * One permit serialises connect attempts. It is taken in connect and given back by onConnected
     * or onError, or right away if the socket is already connected.
     */
    private final Semaphore mConnectionSemaphore = new Semaphore(1);

    private final Object mLock = new Object();        // For WebSocket Instance
    private WebSocketConnectCallback mConnectCallback;

    private WebSocketClient(@NonNull String uri, @NonNull WebSocket webSocket) {
        // One worker thread runs both the connect tasks and the send tasks, in the order they were
        // submitted.
        mExecutorService = Executors.newSingleThreadExecutor();
        mUri = uri;
        mWebSocket = webSocket;
        mWebSocket.setListener(mWebSocketListener);
    }

    /**
     * 인스턴스의 정보를 이용해서 서버를 접속합니다.
     *
     * @param callback 서버 접속 호출 callback 인스턴스입니다.
     */
    public void connect(@Nullable final WebSocketConnectCallback callback) {
        Logger.d(TAG, "connect(" + mUri + ")");

        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the socket never reports open or error, the permit is not released and
                    // every later connect task blocks this single worker thread.
                    mConnectionSemaphore.acquire();
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }

                if (isConnected()) {
                    // 이미 연결되어 있으면 연결 요청이 성공한 것으로 간주한다.
                    Logger.d(TAG, "[" + mWebSocket.getTag() + "] The socket is already connected.");
                    if (callback != null) {
                        callback.onCompleted(mWebSocket, null);
                    }
                    mConnectionSemaphore.release();

                } else {
                    // 연결 결과는 WebSocketListenerImpl에서 비동기로 전달되므로 callback을 보관한다.
                    synchronized (mLock) {
                        // The callback is stored before connect so that onConnected or onError can
                        // find it when the result arrives asynchronously. A null callback is
                        // stored as an empty one, so that the result still gives the permit back.
                        mConnectCallback = callback != null ? callback : new WebSocketConnectCallback() {
                            @Override
                            public void onCompleted(WebSocket client, GamebaseException error) {
                            }
                        };
                        mWebSocket.connect(mUri, CONNECTION_TIMEOUT_MILLIS);
                    }
                }
            }
        });
    }

    /**
     * 인스턴스의 정보를 이용해서 서버를 해지합니다.
     */
    public void disconnect() {
        Logger.d(TAG, "disconnect()");

        synchronized (mLock) {
            mWebSocket.disconnect();
        }
    }

    /**
     * WebSocket 접속 여부입니다.
     *
     * @return 서버 접속 여부입니다.
     */
    public boolean isConnected() {
        boolean isConnected;
        synchronized (mLock) {
            isConnected = mWebSocket.isConnected();
        }
        return isConnected;
    }

    /**
     * 서버에 메시지를 전달합니다.
     *
     * @param request 서버에 전달할 메시지 request입니다.
     * @param callback 서버 접속 응답 받을 이벤트 callback 인스턴스입니다.
     */
    public void send(@NonNull WebSocketRequest request, @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "send()");

        // The callback is registered before sending, so a reply or a disconnect can always find it
        // by transaction id. ConcurrentHashMap allows no null values, so a null callback is not
        // registered.
        if (callback != null) {
            mRequestCallbacks.put(request.getTransactionId(), callback);
        }

        final Map<String, Object> parameters = request.getParameters();
        Map<String, Object> headers = request.getHeaders();
        Map<String, Object> payload = request.getPayload();

        if (headers == null) {
            headers = new HashMap<>();
        }
        // The transaction id is sent as a header so the server's response can be matched back to
        // this request's callback.
        headers.put("X-TCGB-Transaction-Id", request.getTransactionId());

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("productId", request.getProductId());
            jsonObject.putOpt("apiId", request.getApiId());
            jsonObject.putOpt("version", request.getApiVersion());
            jsonObject.putOpt("appId", request.getAppId());

            jsonObject.putOpt("parameters", JsonUtil.toJSONObject(parameters));
            jsonObject.putOpt("headers", JsonUtil.toJSONObject(headers));
            // Unlike parameters and headers, the payload is sent as a JSON string nested inside
            // the message, not as an object.
            jsonObject.putOpt("payload", JsonUtil.toJSONString(payload));

            send(jsonObject.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void send(final String message, @Nullable final WebSocketRequestCallback callback) {
        Logger.d(TAG, "send(" + message + ")");

        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Every send first goes through connect, which reuses an open socket or opens one.
                // A connect error goes to the request callback once: its entry in mRequestCallbacks
                // is removed first, so notifyDisconnectedAllRequests does not call it again.
                connect(new WebSocketConnectCallback() {
                    @Override
                    public void onCompleted(WebSocket client, GamebaseException error) {
                        if (error == null) { //connect() to Server Successfully
                            synchronized (mLock) {
                                mWebSocket.send(message);
                            }
                        } else {
                            if (callback != null && mRequestCallbacks.values().remove(callback)) {
                                callback.onCompleted(client, null, error);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * WebSocket request나 응답 관련 Exception 정보로 Gamebase-SDK의 Exception을 생성합니다.
     *
     * @param domain Error domain입니다.
     * @param e WebSocket request나 응답에서 발생한 Exception 정보입니다.
     * @return Gamebase-SDK의 Exception 정보입니다.
     */
    private static GamebaseException newErrorBySocketException(String domain, Exception e) {
        GamebaseException error;

        // A socket timeout maps to error code 101. Any other failure, including a null exception,
        // maps to 110.
        if (null != e && e instanceof SocketTimeoutException) {
            error = GamebaseError.newError(domain, GamebaseError.SOCKET_RESPONSE_TIMEOUT, e);
        } else {
            error = GamebaseError.newError(domain, GamebaseError.SOCKET_ERROR, e);
        }

        return error;
    }

    /**
     * 종료된 모든 request에 대해서 callback을 호출합니다.
     * 서버와 접속 해지되었을 때 발생합니다.
     *
     * @param e 서버와 접속 해지될 때 발생한 Exception 인스턴스입니다.
     */
    private void notifyDisconnectedAllRequests(Exception e) {
        Logger.d(TAG, "notifyDisconnectedAllRequests: " + mRequestCallbacks.size());
        Iterator<String> keys = mRequestCallbacks.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            // Removing each key before calling its callback means each pending request is
            // completed at most once, even if a response arrives at the same time.
            WebSocketRequestCallback callback = mRequestCallbacks.remove(key);
            if (callback != null) {
                callback.onCompleted(mWebSocket, null, newErrorBySocketException(DOMAIN, e));
            }
        }
    }

    /**
     * WebSocketListener 구현
     */
    private class WebSocketListenerImpl implements WebSocket.WebSocketListener {
        @Override
        public void onConnected(WebSocket client) {
            Logger.d(TAG, "[" + client.getTag() + "] onConnected");

            synchronized (mLock) {
                if (mConnectCallback != null) {
                    mConnectCallback.onCompleted(client, null);
                    mConnectCallback = null;
                    mConnectionSemaphore.release();
                }
            }
        }

        @Override
        public void onDisconnected(WebSocket client, int code, String reason) {
            Logger.d(TAG, "[" + client.getTag() + "] onDisconnected(" + code + ") reason: " + reason);

            // On disconnect every pending request fails, because no response can arrive for it on
            // this socket.
            notifyDisconnectedAllRequests(new Exception("code: " + code + ", reason: " + reason));
        }

        @Override
        public void onMessage(WebSocket client, String message) {
            Logger.d(TAG, "[" + client.getTag() + "] onMessage(" + message + ")");

            WebSocketResponse response;
            try {
                response = new WebSocketResponse(message);
                if (response.isServerPush()) {
                    onReceiveServerPush(client, response);
                } else {
                    onReceiveClientEvent(client, response);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void onReceiveServerPush(WebSocket client, WebSocketResponse response) {
            GamebaseWebSocket.getInstance().receiveServerPush(response);
        }

        private void onReceiveClientEvent(WebSocket client, WebSocketResponse response) {
            final String transactionId = response.getTransactionId();

            if (transactionId == null) {
                Logger.e(TAG, "The TransactionId is null, but it is not server push.");
                return;
            }

            // Responses whose transaction id is unknown or already completed are dropped.
            if (!mRequestCallbacks.containsKey(transactionId)) {
                Logger.e(TAG, "The TransactionId is " + transactionId + ", but there is no callback method corresponding this transactionId");
                return;
            }

            WebSocketRequestCallback callback = mRequestCallbacks.remove(transactionId);
            if (callback != null) {
                callback.onCompleted(client, response, null);
            }
        }

        @Override
        public void onError(WebSocket client, Exception e) {
            if (null != e) {
                String message = e.getMessage();
                Logger.e(TAG, "WebSocket Error is occured.(message: " + message + ")");
            }

            synchronized (mLock) {
                if (mConnectCallback != null) {
                    mConnectCallback.onCompleted(client, newErrorBySocketException(DOMAIN, e));
                    mConnectCallback = null;
                    mConnectionSemaphore.release();
                }
            }

            // An error completes a pending connect, if there is one, and then fails all
            // outstanding requests.
            notifyDisconnectedAllRequests(e);
        }
    }

    public WebSocket getWebSocket() {
        return mWebSocket;
    }

    public String getTag() {
        return mWebSocket.getTag();
    }

    /**
     * <b>WebSocketClient.Builder</b>는 {@link WebSocketClient}의 Builder 클래스입니다.
     */
    public static final class Builder {
        String mUri;
        WebSocket mWebSocket;

        public Builder setUri(@NonNull String uri) {
            mUri = uri;
            return this;
        }

        public Builder setWebSocket(@NonNull WebSocket client) {
            mWebSocket = client;
            return this;
        }

        public WebSocketClient build() {
            if (mWebSocket == null) {
                // OkHttpWebSocket is used when no WebSocket is given.
                mWebSocket = new OkHttpWebSocket();
            }
            return new WebSocketClient(mUri, mWebSocket);
        }
    }
}
