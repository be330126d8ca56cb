/*
 * Loads at most one push adapter by reflection, trying the FCM type before the TENCENT type, and
 * keeps one shared settings map that loading and both push calls write into. initialize fills the
 * map with server and analytics URLs, app key, country, channel and the adapter's type and
 * credentials. registerPush and queryPush then add the activity, user id, agreement flags and
 * language, and hand the adapter a read-only view of that same map. Both calls answer
 * NOT_SUPPORTED when no adapter loaded and NOT_LOGGED_IN when no user is logged in, then relay the
 * adapter's result.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.ZoneType;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.PushConstants;
import com.pridalio.android.gamebase.base.push.PushProvider;
import com.pridalio.android.gamebase.base.push.PushUtil;
import com.pridalio.android.gamebase.base.push.Pushable;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class GamebasePush {
    private static final String TAG = GamebasePush.class.getSimpleName();
    private static final String DOMAIN = GamebasePush.class.getCanonicalName();

    // PUSH TYPE
    private static final String TCPUSH_TYPE_GCM = "GCM";
    /**
     * Written under KEY_PUSH_TYPE so the adapter knows which service the stored credentials belong
     * to.
     */
    private static final String TCPUSH_TYPE_TENCENT = "TENCENT";

    // PUSH CONFIGURATION KEY
    private static final String KEY_PUSH_TYPE = "pushType";
    /**
     * initialize stores the configuration's TENCENT access id and key under these two keys and the
     * FCM sender id under senderId.
     */
    private static final String KEY_ACCESS_ID = "accessId";
    private static final String KEY_ACCESS_KEY = "accessKey";
    private static final String KEY_SENDER_ID = "senderId";

    /**
     * getPushSettings stores the notification, ad and night-ad agreement flags from the caller's
     * PushConfiguration under these keys.
     */
    private static final String KEY_AGREE_NOTIFICATION = "isNotificationAgreement";
    private static final String KEY_AGREE_AD = "isAdAgreement";
    private static final String KEY_AGREE_NIGHT_AD = "isNightAdAgreement";

    // PUSH SERVER CONFIGURATION KEY
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_SERVER_URL = "serverUrl";

    /**
     * initializePushSettings always writes this value under KEY_CHANNEL.
     */
    private static final String TCPUSH_DEFAULT_CHANNEL = "default";

    // PUSH URI
    private static final String URI_SCHEME = "https://";
    /**
     * Combined with an API name, and for non-REAL zones a lower-cased zone prefix, to form both
     * push URLs.
     */
    private static final String TCPUSH_URI_HOST = "push.cloud.pridalio.com";
    private static final String TCPUSH_SERVER_API_NAME = "api";
    private static final String TCPUSH_ANALYTICS_API_NAME = "collector";
    /**
     * Application meta-data key; a non-empty value replaces only the server URL, while the
     * analytics URL keeps its zone-derived value.
     */
    private static final String META_DATA_PUSH_SERVER_URL_KEY = "com.gamebase.push.server.url";

    /**
     * Null unless initialize kept an adapter; while null, registerPush and queryPush answer
     * NOT_SUPPORTED.
     */
    private Pushable mPushable = null;
    /**
     * Created once and reused, so keys written earlier, such as the push type and credentials from
     * initialize, remain for later register and query calls.
     */
    private Map<String, Object> mPushSettings = null;

    private GamebasePush() {
    }

    public static GamebasePush getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * URLs are scheme + API name + "-" + host for the REAL zone, and scheme + lower-cased zone +
     * "-" + API name + "-" + host otherwise; a zone of "BETA" puts "beta-" before the API name. A
     * repeat call overwrites these keys and keeps all others.
     */
    private Map<String, Object> initializePushSettings() {
        Logger.v(TAG, "initializePushSettings()");

        if (null == mPushSettings) {
            mPushSettings = new HashMap<String, Object>();
        }

        String zoneType = GamebaseSystemInfo.getInstance().getZoneType();
        String serverApiUri = URI_SCHEME + TCPUSH_SERVER_API_NAME + "-" + TCPUSH_URI_HOST;
        String analyticsApiUri = URI_SCHEME + TCPUSH_ANALYTICS_API_NAME + "-" + TCPUSH_URI_HOST;

        if (false == zoneType.equalsIgnoreCase(ZoneType.REAL)) {
            serverApiUri = URI_SCHEME + zoneType.toLowerCase() + "-" + TCPUSH_SERVER_API_NAME + "-" + TCPUSH_URI_HOST;
            analyticsApiUri = URI_SCHEME + zoneType.toLowerCase() + "-" + TCPUSH_ANALYTICS_API_NAME + "-" + TCPUSH_URI_HOST;
        }

        // An application meta-data value points the push server elsewhere, e.g. at a test server.
        String metaDataUrl = GamebaseSystemInfo.getInstance().getMetaDataString(META_DATA_PUSH_SERVER_URL_KEY);
        if (!TextUtils.isEmpty(metaDataUrl)) {
            serverApiUri = metaDataUrl;
        }

        mPushSettings.put(KEY_SERVER_URL, serverApiUri);
        mPushSettings.put(PushConstants.TCPUSH_INNER_KEY_ANALYTICS_URL, analyticsApiUri);
        mPushSettings.put(PushConstants.TCPUSH_INNER_KEY_APPKEY, GamebaseLaunching.getInstance().getAppKey(LaunchingInfo.TCPRODUCT_TYPE_PUSH));
        mPushSettings.put(KEY_COUNTRY, GamebaseSystemInfo.getInstance().getCountryCode());
        mPushSettings.put(KEY_CHANNEL, TCPUSH_DEFAULT_CHANNEL);

        return mPushSettings;
    }

    private GamebaseException newErrorNotSupported() {
        return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_SUPPORTED, "Push adapter is not exist");
    }

    /**
     * If FCM loads, a TENCENT adapter found afterward is only reported and discarded, and its
     * credentials are never written. RuntimeException and ReflectionException both count as the
     * module being absent, and init() runs once, on whichever adapter was kept.
     */
    void initialize(@NonNull GamebaseConfiguration configuration) {
        Logger.v(TAG, "initialize()");
        // Cleared first so a repeated initialize that finds no module leaves no adapter from an
        // earlier call.
        mPushable = null;
        boolean isSuccessLoaded = false;

        try {
            mPushable = PushProvider.newPushable(PushProvider.Type.FCM);
            isSuccessLoaded = true;

            Map<String, Object> settings = initializePushSettings();
            settings.put(KEY_PUSH_TYPE, TCPUSH_TYPE_GCM);
            settings.put(KEY_SENDER_ID, configuration.getFCMSenderId());

        } catch (RuntimeException e) {
            Logger.v(TAG, "This is not error : " + e.getMessage());
        } catch (ReflectionException e) {
            Logger.v(TAG, "This is not error : " + e.getMessage());
        }

        try {
            Pushable pushInstance = PushProvider.newPushable(PushProvider.Type.TENCENT);

            if (isSuccessLoaded) {
                Logger.e(TAG, "Duplicated push adapter. Use only one push adapter!");
            } else {
                isSuccessLoaded = true;
                mPushable = pushInstance;

                Map<String, Object> settings = initializePushSettings();
                settings.put(KEY_PUSH_TYPE, TCPUSH_TYPE_TENCENT);
                settings.put(KEY_ACCESS_ID, configuration.getTencentAccessId());
                settings.put(KEY_ACCESS_KEY, configuration.getTencentAccessKey());
            }

        } catch (RuntimeException e) {
            Logger.v(TAG, "This is not error : " + e.getMessage());
        } catch (ReflectionException e) {
            Logger.v(TAG, "This is not error : " + e.getMessage());
        }

        if (isSuccessLoaded) {
            mPushable.init();
        } else {
            Logger.v(TAG, "There is not push module in this project");
        }
    }

    /**
     * Returns an unmodifiable view of the shared map, so the adapter cannot change it but later
     * calls here still change what the view shows. An empty or null displayLanguageCode is
     * replaced with the default on the caller's own PushConfiguration, so the caller sees the
     * filled value afterward.
     */
    private Map<String, Object> getPushSettings(@NonNull Activity activity, @NonNull PushConfiguration pushConfiguration) {
        Logger.d(TAG, "getPushSettings(" + pushConfiguration.toString() + ")");

        mPushSettings.put(PushConstants.TCPUSH_INNER_KEY_ACTIVITY, activity);
        mPushSettings.put(PushConstants.TCPUSH_INNER_KEY_USERID, Gamebase.getUserID());

        mPushSettings.put(KEY_AGREE_NOTIFICATION, pushConfiguration.pushEnabled);
        mPushSettings.put(KEY_AGREE_AD, pushConfiguration.adAgreement);
        mPushSettings.put(KEY_AGREE_NIGHT_AD, pushConfiguration.adAgreementNight);

        if (TextUtils.isEmpty(pushConfiguration.displayLanguageCode) == true) {
            pushConfiguration.displayLanguageCode = PushUtil.getDefaultPushLanguageCode();
        }

        mPushSettings.put(KEY_LANGUAGE, pushConfiguration.displayLanguageCode);

        return Collections.unmodifiableMap(mPushSettings);
    }

    public void registerPush(@NonNull Activity activity, @NonNull PushConfiguration pushConfiguration, @NonNull final GamebaseCallback callback) {
        Logger.d(TAG, "registerPush(" + pushConfiguration + ")");

        if (null == mPushable) {
            callback.onCallback(newErrorNotSupported());
            return;
        }

        if (GamebaseAuth.getInstance().isLogin() == false) {
            callback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        // Checked after the adapter and login checks but before getPushSettings, which would
        // otherwise dereference the null configuration.
        if (null == pushConfiguration) {
            callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "PushConfiguration is null"));
            return;
        }

        Map<String, Object> pushSettings = getPushSettings(activity, pushConfiguration);
        mPushable.registerPush(pushSettings, new Pushable.PushCallback() {
            @Override
            public void onError(GamebaseException exception) {
                Logger.w(TAG, "registerPush().onError() : " + exception.getMessage());
                callback.onCallback(exception);
            }

            @Override
            public void onSuccess() {
                Logger.d(TAG, "registerPush().onSuccess()");
                callback.onCallback(null);
            }
        });
    }

    public void queryPush(@NonNull Activity activity, @NonNull final GamebaseDataCallback<PushConfiguration> callback) {
        Logger.d(TAG, "queryPush()");

        if (null == mPushable) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (GamebaseAuth.getInstance().isLogin() == false) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        // getPushSettings needs a configuration, so a placeholder with all three flags false is
        // passed; a query therefore sends false agreement flags and the default language.
        Map<String, Object> pushSettings = getPushSettings(activity, new PushConfiguration(false, false, false));
        mPushable.queryPush(pushSettings, new Pushable.PushConfigurationCallback() {
            @Override
            public void onError(GamebaseException exception) {
                Logger.w(TAG, "queryPush().onError() : " + exception.getMessage());
                callback.onCallback(null, exception);
            }

            @Override
            public void onSuccess(PushConfiguration data) {
                Logger.d(TAG, "queryPush().onSuccess()");
                // Cleared before the result is returned, so queryPush callers always see
                // displayLanguageCode as null.
                data.displayLanguageCode = null;
                callback.onCallback(data, null);
            }
        });
    }

    private static class Singleton {
        private static final GamebasePush INSTANCE = new GamebasePush();
    }
}
