package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * 소켓 연결 응답에 대한 callback interface니다.
 */
public interface WebSocketConnectCallback {
    /**
     * 소켓 연결 요청의 응답이 수신되었을 때 발생합니다.
     *
     * @param client 이벤트가 발생한 서버 WebSocket 인스턴스입니다.
     * @param error 에러가 발생할 경우 에러 메시지를 갖고 있는 Exception 인스턴스입니다.
     */
    void onCompleted(WebSocket client, GamebaseException error);
}
