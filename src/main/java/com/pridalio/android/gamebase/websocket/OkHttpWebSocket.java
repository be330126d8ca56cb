/*
 * Wraps OkHttp's WebSocket behind this package's WebSocket interface. OkHttp delivers callbacks on
 * its own threads; WebSocketListenerImpl updates the connected flag and forwards text, close and
 * failure events to the one listener given to setListener. Binary frames are dropped.
 */
package com.pridalio.android.gamebase.websocket;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.ByteString;

/**
 * <b>OkHttpWebSocket</b>은 {@link WebSocket}을 구현한 클래스입니다.<br>
 * OkHttp 모듈의 WebSocket을 사용합니다.
 */
class OkHttpWebSocket implements WebSocket {
    private static final String TAG = OkHttpWebSocket.class.getSimpleName();

    /**
     * 1000 is the WebSocket normal-closure status code.
     */
    private static final int NORMAL_CLOSE_STATUS = 1000;

    /**
     * Null until the first connect, then replaced by each connect.
     */
    private okhttp3.WebSocket mWebSocket;
    private WebSocketListener mListener;

    /**
     * In OkHttp a zero timeout means none, so reads and writes on the open socket never time out.
     */
    private long readTimeout = 0;
    private long writeTimeout = 0;
    /**
     * Volatile because OkHttp callback threads write it while isConnected reads it from other
     * threads.
     */
    private volatile boolean mIsConnected;

    @Override
    public void connect(String uri, long connectTimeoutMillis) {
        Log.d(TAG, "connect()");

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .build();

        final Request request = new Request.Builder()
                .url(uri)
                .build();

        // The socket only counts as connected after onOpen, which runs later on OkHttp's thread;
        // it is cleared before the socket starts, so that it cannot undo that onOpen.
        mIsConnected = false;

        // Each connect builds a new client and socket and replaces any earlier mWebSocket.
        // send before the first connect would hit null.
        mWebSocket = httpClient.newWebSocket(request, new WebSocketListenerImpl());

        // The dispatcher executor accepts no new tasks after this, but work already handed to it
        // keeps running, so this per-connect client's threads can end once the socket does.
        httpClient.dispatcher().executorService().shutdown();
    }

    @Override
    public void disconnect() {
        Log.d(TAG, "disconnect()");

        if (mWebSocket != null) {
            // This only starts the close handshake. isConnected keeps returning true until
            // onClosed or onFailure clears the flag.
            mWebSocket.close(NORMAL_CLOSE_STATUS, "Goodbye!");
        }
    }

    @Override
    public boolean isConnected() {
        return mIsConnected;
    }

    @Override
    public void send(String message) {
        Log.d(TAG, "send()");
        mWebSocket.send(message);
    }

    @Override
    public void setListener(WebSocketListener listener) {
        mListener = listener;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * WebSocketListener 구현
     */
    private class WebSocketListenerImpl extends okhttp3.WebSocketListener {
        @Override
        public void onOpen(okhttp3.WebSocket webSocket, Response response) {
            Log.d(TAG, "onOpen(): " + webSocket);
            // The flag is set before the listener is notified, so a listener calling isConnected
            // inside onConnected sees true.
            mIsConnected = true;

            if (mListener != null) {
                mListener.onConnected(OkHttpWebSocket.this);
            }
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, String text) {
            Log.d(TAG, "onMessage()");

            if (mListener != null) {
                mListener.onMessage(OkHttpWebSocket.this, text);
            }
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
            //Not implemented yet
        }

        @Override
        public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
            // The connected flag changes only when closing finishes in onClosed.
            Log.d(TAG, "onClosing");
        }

        @Override
        public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
            Log.d(TAG, "onClosed()");
            mIsConnected = false;

            if (mListener != null) {
                mListener.onDisconnected(OkHttpWebSocket.this, code, reason);
            }
        }

        @Override
        public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
            Log.d(TAG, "onFailure(" + t.getMessage() + ")" + ", response: " + response);
            Log.e(TAG, Log.getStackTraceString(t));

            mIsConnected = false;
            if (mListener != null) {
                // A Throwable that is not an Exception, such as an Error, is wrapped keeping only
                // its message.
                mListener.onError(OkHttpWebSocket.this,
                        t instanceof Exception ? (Exception) t : new Exception(t.getMessage()));
            }
        }
    }

}
