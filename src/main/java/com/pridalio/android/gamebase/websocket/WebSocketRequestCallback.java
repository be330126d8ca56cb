package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Callback for a single web socket request; the server response and the error are both nullable,
 * so implementations check each before use.
 */
public interface WebSocketRequestCallback {
    /**
     * 웹소켓 request의 callback 메소드
     *
     * @param socket    callback이 연결된 웹소켓 객체
     * @param response  서버로부터의 웹소켓 response 정보
     * @param exception error 정보
     */
    void onCompleted(@NonNull WebSocket socket, @Nullable WebSocketResponse response, @Nullable GamebaseException exception);
}
