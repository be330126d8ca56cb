/*
 * Builds the presence heartbeat socket request for a signed-in user. It fixes the product and API
 * ids and a retry count of 10 for the base request, then fills the header, query parameter and
 * payload from the user id, the access token and device data read from GamebaseSystemInfo.
 */
package com.pridalio.android.gamebase.heartbeat.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

public final class HeartbeatRequest extends WebSocketRequest {

    private static final String HEARTBEAT_PRODUCT_ID = "presence";
    private static final String HEARTBEAT_API_ID = "heartbeat";
    private static final int HEARTBEAT_RETRY_COUNT = 10;

    public HeartbeatRequest(@NonNull String userId, @NonNull String token) {
        super(HEARTBEAT_PRODUCT_ID, HEARTBEAT_API_ID, GamebaseSystemInfo.getInstance().getServerApiVersion(), GamebaseSystemInfo.getInstance().getAppId(), HEARTBEAT_RETRY_COUNT);

        final String appId = GamebaseSystemInfo.getInstance().getAppId();

        // The arguments are checked only after the base request is built, since the super call
        // must come first.
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(token, "accessToken");

        putHeader("X-TCGB-Access-Token", token);
        putParameter("appId", appId);
        putPayload("appId", appId);
        putPayload("userId", userId);
        putPayload("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        putPayload("osCode", GamebaseSystemInfo.getInstance().getOsCode());
        putPayload("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        putPayload("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
    }
}
