package com.pridalio.android.gamebase.websocket;

/**
 * <b>WebSocket</b>은 WebSocket 인터페이스입니다.<br>
 */
public interface WebSocket {
    /**
     * WebSocket Listener.
     */
    interface WebSocketListener {
        /**
         * WebSocket가 서버와 연결되었을 때 발생합니다.
         *
         * @param client 이벤트가 발생한 서버 WebSocket 인스턴스입니다.
         */
        void onConnected(WebSocket client);

        /**
         * WebSocket가 연결 해제되었을 때 발생합니다.
         *
         * @param client 이벤트가 발생한 서버 WebSocket 인스턴스입니다.
         * @param code 연결 해제 상태 코드입니다.
         * @param reason 연결 해제 사유입니다.
         */
        void onDisconnected(WebSocket client, int code, String reason);

        /**
         * WebSocket 수신 메시지 이벤트입니다.
         *
         * @param client 이벤트가 발생한 서버 WebSocket 인스턴스입니다.
         * @param message 수신된 메시지입니다.
         */
        void onMessage(WebSocket client, String message);

        /**
         * WebSocket 에러 발생시  이벤트입니다.
         *
         * @param client 이벤트가 발생한 서버 WebSocket 인스턴스입니다.
         * @param e 에러 메시지를 갖고 있는 Exception 인스턴스입니다.
         */
        void onError(WebSocket client, Exception e);
    }

    /**
     * WebSocket URI를 접속합니다.
     *
     * @param uri 서버 URI입니다.
     * @param connectTimeoutMillis 접속 시 timeout 값입니다. Milliseconds 단위입니다.
     */
    void connect(String uri, long connectTimeoutMillis);

    /**
     * WebSocket을 해지합니다.
     */
    void disconnect();

    /**
     * WebSocket 접속 여부입니다.
     * @return {@code true} WebSocket이 접속 상태입니다. {@code false} WebSocket 접속이 해지된 상태를 의미합니다.
     */
    boolean isConnected();

    /**
     * 서버에 메시지를 전달합니다.
     *
     * @param message 서버에 전달할 메시지입니다.
     */
    void send(String message);

    /**
     * WebSocketListener를 설정합니다.
     *
     * @param listener WebSocketListener 인스턴스입니다.
     */
    void setListener(WebSocketListener listener);

    /**
     * 디버깅이나 로그 확인을 용이하게 하기 위한 TAG 값입니다.
     *
     * @return WebSocket 인스턴스에 부여된 문자열 TAG값입니다.
     */
    String getTag();

}
