/*
 * Shared base for the launching requests: it addresses the socket request to the launching product
 * with the caller's API id and retry count, and fills the parameters every launching call sends
 * from the GamebaseSystemInfo singleton.
 */
package com.pridalio.android.gamebase.launching.request;

import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

class LaunchingRequest extends WebSocketRequest {

    private static final String LAUNCHING_PRODUCT_ID = "launching";

    LaunchingRequest(String apiId, String userId, long lastCheckedNoticeTime, int retryCount) {
        super(LAUNCHING_PRODUCT_ID,
                apiId,
                GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(),
                retryCount);

        putParameter("appId", GamebaseSystemInfo.getInstance().getAppId());
        putParameter("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        // userId is the only optional parameter: a null or empty id leaves the key out instead of
        // sending a blank value.
        if (!TextUtils.isEmpty(userId)) {
            putParameter("userId", userId);
        }
        putParameter("sdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion());
        putParameter("uuid", GamebaseSystemInfo.getInstance().getGuestUUID());
        putParameter("deviceKey", GamebaseSystemInfo.getInstance().getDeviceKey());
        putParameter("osCode", GamebaseSystemInfo.getInstance().getOsCode());
        putParameter("osVersion", GamebaseSystemInfo.getInstance().getOsVersion());
        putParameter("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());

        putParameter("displayLanguage", GamebaseSystemInfo.getInstance().getConfigurationLanguageCode());
        putParameter("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());

        // The country goes out twice, once from the device setting and once from the SIM, under
        // separate keys.
        putParameter("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        putParameter("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());

        // Sent as the long the caller supplies; this class does not track or update it.
        putParameter("lastCheckedNoticeTime", lastCheckedNoticeTime);
    }
}
