/*
 * Carries one server push: four required strings fixed in the Builder's constructor, four
 * behaviour flags and two optional extras. Callers create a Builder, chain setters to override the
 * flag defaults, then call build(), which passes the builder to the public constructor to copy
 * every field. The resulting fields stay public and writable, so handlers read them directly, as
 * ServerPushEventHandler does with type and data.
 */
package com.pridalio.android.gamebase.serverpush;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

public final class ServerPushData extends ValueObject {

    /**
     * 푸시의 종류.
     */
    public String type;

    /**
     * 푸시가 쌓인 시간.
     */
    public String stamp;

    /**
     * 앱에서 처리 가능한 버전.
     */
    public String version;

    /**
     * 개발사와 협의한 데이터.
     */
    public String data;

    /**
     * TCP 연결을 종료할지 여부.
     */
    public boolean isDisconnect;

    /**
     * Heartbeat를 종료할지 여부.
     */
    public boolean isStopHeartbeat;

    /**
     * 본 SDK에서 제공하는 UI를 사용할지 여부.
     */
    public boolean isPopup;

    /**
     * 서버 Push 수신 시 서비스 로그아웃 처리 여부.
     */
    public boolean isLogout;

    /**
     * 본 SDK에서 제공하는 UI를 통해 개발사에서 제공한 정보를 노출시키기 위한 정보.
     */
    public Map<String, Object> popupMap;

    /**
     * Push 수신 시 소비될 추가 주요 정보.
     */
    public String extraData;

    /**
     * Leaves every field at its Java default, so strings and map are null and all four flags are
     * false, unlike the builder's defaults.
     */
    private ServerPushData() {
    }

    /**
     * Copies each builder field by assignment, so popupMap is the same map instance the builder
     * was given and later changes to that map show through both.
     */
    public ServerPushData(@NonNull Builder builder) {

        this.type = builder.type;
        this.stamp = builder.stamp;
        this.version = builder.version;
        this.data = builder.data;
        this.isDisconnect = builder.isDisconnect;
        this.isStopHeartbeat = builder.isStopHeartbeat;
        this.isPopup = builder.isPopup;
        this.isLogout = builder.isLogout;
        this.popupMap = builder.popupMap;
        this.extraData = builder.extraData;
    }

    public static class Builder {

        private final String type;
        private final String stamp;
        private final String version;
        private final String data;

        /**
         * Defaults when no setter is called: the push closes the TCP connection, stops the
         * heartbeat and shows the SDK popup, but does not log out.
         */
        private boolean isDisconnect = true;
        private boolean isStopHeartbeat = true;
        private boolean isPopup = true;
        private boolean isLogout = false;

        private Map<String, Object> popupMap;
        private String extraData;

        /**
         * The four strings are final and set only here, so a builder cannot change them after
         * creation.
         */
        public Builder(@NonNull String type, @NonNull String stamp, @NonNull String version,
                       @NonNull String data) {

            this.type = type;
            this.stamp = stamp;
            this.version = version;
            this.data = data;
        }

        public Builder isDisconnect(boolean isDisconnect) {

            this.isDisconnect = isDisconnect;
            return this;
        }

        public Builder isStopHeartbeat(boolean isStopHeartbeat) {

            this.isStopHeartbeat = isStopHeartbeat;
            return this;
        }

        public Builder isPopup(boolean isPopup) {

            this.isPopup = isPopup;
            return this;
        }

        public Builder isLogout(boolean isLogout) {

            this.isLogout = isLogout;
            return this;
        }

        public Builder popupMap(Map<String, Object> popupMap) {

            this.popupMap = popupMap;
            return this;
        }

        public Builder extraData(String extraData) {

            this.extraData = extraData;
            return this;
        }

        /**
         * Each call makes a new object from the builder's current values, so one builder can yield
         * several objects.
         */
        public ServerPushData build() {

            return new ServerPushData(this);
        }

    }
}
