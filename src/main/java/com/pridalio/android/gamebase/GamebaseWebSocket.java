/*
 * Singleton wrapper around a WebSocketClient that adds a per-request timeout and retries.
 * initialize must run first to build the client and pick a scheduler, either supplied or its own
 * pool. request arms a daemon Timer keyed by transaction id and then sends; a failed send with
 * retries left is resent after a short delay on the scheduler. Whichever of the final reply or the
 * timeout removes the map entry first reports to the caller, and the other stays silent.
 * receiveServerPush turns a pushed response into ServerPushData and hands it to the server push
 * event manager.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketClient;
import com.pridalio.android.gamebase.websocket.WebSocketConnectCallback;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GamebaseWebSocket {
    private static final String TAG = GamebaseWebSocket.class.getSimpleName();
    private static final String DOMAIN = GamebaseWebSocket.class.getCanonicalName();

    /**
     * Runs delayed resends, so a retried request's callback arrives on one of its threads.
     */
    private ScheduledExecutorService mScheduledThreadPool;

    /**
     * WebSocket request 재시도 지연 시간 및 Timeout 시간
     */
    private static final long REQUEST_RETRY_DELAY_MILLIS = 500;
    /**
     * The timer is armed once in request and not re-armed on resend, so this bounds the whole
     * request with all its retries; e.g. slow failing sends plus 500 ms waits can reach the limit,
     * and then the timeout is reported instead.
     */
    private static long REQUEST_TIMEOUT_DELAY_MILLIS = 10 * 1000;

    /**
     * 요청 Timeout 처리를 위한 Timer
     */
    private final Map<String, Timer> mRequestTimeoutTimers = new ConcurrentHashMap<>();

    /**
     * WebSocket 클라이언트
     */
    private WebSocketClient mWebSocketClient;

    private GamebaseWebSocket() {
    }

    public static GamebaseWebSocket getInstance() {
        return Singleton.INSTANCE;
    }

    public void initialize(String serverUrl, @Nullable ScheduledExecutorService scheduledThreadPool) {
        mWebSocketClient = new WebSocketClient.Builder().setUri(serverUrl).build();

        mScheduledThreadPool = scheduledThreadPool;
        // With no scheduler supplied, a pool with 4 core threads is created.
        if (mScheduledThreadPool == null) {
            mScheduledThreadPool = new ScheduledThreadPoolExecutor(4);
        }
    }

    public void connect(@Nullable WebSocketConnectCallback callback) {
        Logger.d(TAG, "connect()");

        // Before initialize, connect and disconnect do nothing; request and sendRequest have no
        // such check and need initialize first.
        if (mWebSocketClient != null) {
            mWebSocketClient.connect(callback);
        }
    }

    public void disconnect() {
        Logger.d(TAG, "disconnect()");

        if (mWebSocketClient != null) {
            mWebSocketClient.disconnect();
        }
    }

    public boolean isConnected() {
        if (mWebSocketClient == null) {
            Logger.e(TAG, "WebSocket instance is not initialized. Please initialize first.");
            return false;
        }

        return mWebSocketClient.isConnected();
    }

    public void request(@NonNull final WebSocketRequest request, @Nullable final WebSocketRequestCallback callback) {
        Logger.d(TAG, "request()");
        // A daemon timer, one thread per request, that does not keep the process alive; cancel
        // ends the thread.
        Timer timeoutTimer = new Timer(true);
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The map entry acts as the claim on the callback. Whichever path removes it
                // first, timeout or response, reports; the other stays silent. The timer is
                // cancelled either way, which ends its thread.
                Timer timeoutTimer = mRequestTimeoutTimers.remove(request.getTransactionId());
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    if (callback != null) {
                        callback.onCompleted(mWebSocketClient.getWebSocket(), null, GamebaseError.newError(DOMAIN, GamebaseError.SOCKET_RESPONSE_TIMEOUT));
                    }
                }
            }
        }, REQUEST_TIMEOUT_DELAY_MILLIS);

        // Registered before sending so that a fast reply finds the entry; a reply that arrived
        // first would find nothing, and the caller would never hear back.
        mRequestTimeoutTimers.put(request.getTransactionId(), timeoutTimer);

        sendRequest(request, callback);
    }

    private void sendRequest(@NonNull final WebSocketRequest request, @Nullable final WebSocketRequestCallback callback) {
        mWebSocketClient.send(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException error) {
                // While request.isNeedRetry() holds, a failure decrements the count and resends
                // after the retry delay, leaving the timer armed and the map entry in place.
                if (error != null) {
                    Logger.d(TAG, "[" + webSocket.getTag() + "] Request failed");

                    if (request.isNeedRetry()) {
                        request.decreaseRetryCount();
                        Logger.d(TAG, "Request retry (" + request.getRetryCount() + ")");

                        sendRequestDelayed(request, callback, REQUEST_RETRY_DELAY_MILLIS);
                        return;
                    }
                }

                // Reached on success or on a failure with no retries left; if the timeout already
                // claimed the entry, this result is dropped.
                Timer timeoutTimer = mRequestTimeoutTimers.remove(request.getTransactionId());
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();

                    if (callback != null) {
                        callback.onCompleted(webSocket, response, error);
                    }
                }
            }
        });
    }

    /**
     * The returned future is not used by sendRequest.
     */
    private ScheduledFuture sendRequestDelayed(@NonNull final WebSocketRequest request,
                                               @Nullable final WebSocketRequestCallback callback,
                                               long delayInMilliSeconds) {
        return mScheduledThreadPool.schedule(new Runnable() {
            @Override
            public void run() {
                sendRequest(request, callback);
            }
        }, delayInMilliSeconds, TimeUnit.MILLISECONDS);
    }

    public void receiveServerPush(WebSocketResponse response) {
        Logger.d(TAG, "Message from server: " + response.getResultMessage());

        // Push header fields and payload are read from the response; getResult becomes the data
        // and getResponseData becomes the extra data.
        String type = response.getServerPushType();
        String version = response.getServerPushVersion();
        String stamp = response.getServerPushStamp();
        String data = response.getResult();

        boolean isDisconnect = response.isServerPushDisconnect();
        boolean isStopHeartbeat = response.isServerPushStopHeartbeat();
        boolean isPopup = response.isServerPushPopup();
        boolean isLogout = response.isServerPushLogout();
        Map<String, Object> popupMap = response.getPopup();
        String extraData = response.getResponseData();

        // Builder argument order is type, stamp, version, data, which differs from the order the
        // values are read above.
        ServerPushData serverPushData = new ServerPushData.Builder(type, stamp, version, data)
                .isDisconnect(isDisconnect)
                .isStopHeartbeat(isStopHeartbeat)
                .isPopup(isPopup)
                .isLogout(isLogout)
                .popupMap(popupMap)
                .extraData(extraData)
                .build();

        GamebaseServerPushEventManager.getInstance().onEvent(serverPushData);
    }

    private static class Singleton {
        private static final GamebaseWebSocket INSTANCE = new GamebaseWebSocket();
    }
}
