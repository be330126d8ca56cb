/*
 * Holds process-wide app and device facts for the SDK in one lazily created instance. initialize
 * must run with an application context before any getter that reads the package manager or hands
 * the context on, and the package-private setters fill app id, version, zone, server API version
 * and debug mode. getServerUrl picks a gateway from the zone type, and a manifest meta-data value
 * can replace it. Device key, guest UUID and country code are resolved on first use, then cached
 * in fields; the two identifiers are also written to preferences when newly generated, so later
 * runs read the same values back.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.pridalio.android.gamebase.base.ApplicationUtil;
import com.pridalio.android.gamebase.base.DeviceUtil;
import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Utility;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ZoneType;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;

public class GamebaseSystemInfo {
    private static final String TAG = GamebaseSystemInfo.class.getSimpleName();

    /**
     * Null until initialize runs; getMetaDataString calls methods on it directly, so getServerUrl
     * throws NullPointerException before initialize.
     */
    private Context mApplicationContext;

    private String mAppId;
    private String mAppVersion;
    private String mAppName;
    /**
     * Starts false; setDebugMode is the only writer and keeps it in step with the Logger level.
     */
    private boolean mIsDebugEnabled = false;
    private String mZoneType;
    private String mServerApiVersion;
    private String mStoreCode;
    /**
     * In-memory cache for getDeviceKey; null means preferences have not been read yet in this
     * process.
     */
    private String mDeviceKey;
    private String mGuestUUID;
    /**
     * Cache for getCountryCode; null or empty means not yet resolved, so a later SIM change is not
     * seen within the same process.
     */
    private String mCountryCode;

    private GamebaseConfiguration configuration;

    private static final String GAMEBASE_OS_CODE = "AOS";
    private static final String GAMEBASE_SERVER_ALPHA_URL = "wss://alpha-gamebase-lh.cloud.pridalio.com:11443/lh";
    private static final String GAMEBASE_SERVER_BETA_URL = "wss://beta-gamebase-lh.cloud.pridalio.com:11443/lh";
    private static final String GAMEBASE_SERVER_REAL_URL = "wss://gamebase-lh.cloud.pridalio.com:11443/lh";
    private static final String META_DATA_SERVER_URL_KEY = "com.gamebase.server.url";

    /**
     * Private so the Singleton holder's field is the only instance.
     */
    private GamebaseSystemInfo() {
    }

    /**
     * The holder class is initialized on the first call here, so the instance is built lazily, and
     * the JVM's class initialization builds it only once even across threads.
     */
    public static GamebaseSystemInfo getInstance() {
        return Singleton.INSTANCE;
    }

    public void initialize(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public String getAppId() {
        Validate.notNullOrEmpty(mAppId, "mAppId");
        return mAppId;
    }

    void setAppId(String appId) {
        mAppId = appId;
    }

    public String getAppVersion() {
        Validate.notNullOrEmpty(mAppVersion, "mAppVersion");
        return mAppVersion;
    }

    void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public String getAppName() {
        // Null or empty mAppName falls back to the application name read through the context.
        return !TextUtils.isEmpty(mAppName) ? mAppName : ApplicationUtil.getApplicationName(mApplicationContext);
    }

    public boolean isDebugMode() {
        return mIsDebugEnabled;
    }

    void setDebugMode(boolean enableDebug) {
        // The log level is switched before the flag is stored, and both follow the same argument.
        if (enableDebug) {
            Logger.setLogLevel(Log.VERBOSE);
        } else {
            Logger.setLogLevel(Log.WARN);
        }

        mIsDebugEnabled = enableDebug;
    }

    public String getSDKVersion() {
        return GamebaseVersion.SDK_VERSION;
    }

    public String getServerUrl() {
        String serverUrl;

        String zoneType = getZoneType();
        // A zone type matching none of the three constants falls to the default and gets the real
        // gateway, the same as REAL.
        switch (zoneType) {
            case ZoneType.ALPHA:
                serverUrl = GAMEBASE_SERVER_ALPHA_URL;
                break;
            case ZoneType.BETA:
                serverUrl = GAMEBASE_SERVER_BETA_URL;
                break;
            case ZoneType.REAL:
                serverUrl = GAMEBASE_SERVER_REAL_URL;
                break;
            default:
                serverUrl = GAMEBASE_SERVER_REAL_URL;
                break;
        }

        // An application meta-data value points the gateway elsewhere, e.g. at a test server.
        String metaDataUrl = getMetaDataString(META_DATA_SERVER_URL_KEY);
        // An empty meta-data string counts as absent, so only a non-empty value overrides the zone
        // choice.
        if (!TextUtils.isEmpty(metaDataUrl)) {
            serverUrl = metaDataUrl;
        }

        return serverUrl;
    }

    /**
     * An application meta-data value of this app, or null when it is not set.
     */
    String getMetaDataString(String key) {
        try {
            // GET_META_DATA is needed for metaData to be filled; metaData is null when the app
            // declares no meta-data, and Bundle.getString gives null for a missing key or a
            // non-String value.
            Bundle metaData = mApplicationContext.getPackageManager().getApplicationInfo(
                    mApplicationContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(TAG, e.toString());
            return null;
        }
    }

    public String getZoneType() {
        Validate.notNullOrEmpty(mZoneType, "mZoneType");
        return mZoneType;
    }

    void setZoneType(String zoneType) {
        mZoneType = zoneType;
    }

    void setServerApiVersion(String serverApiVersion) {
        mServerApiVersion = serverApiVersion;
    }

    public String getServerApiVersion() {
        return mServerApiVersion;
    }

    public String getStoreCode() {
        return mStoreCode;
    }

    public void setStoreCode(String storeCode) {
        mStoreCode = storeCode;
    }

    public String getDeviceKey() {
        // Resolution order: memory cache, then preferences, then a key derived from the Android
        // ID, then a random UUID; only a newly generated key is written back to preferences.
        if (mDeviceKey == null) {
            mDeviceKey = PreferencesUtil.getString(GamebasePreferenceKeys.DEVICE_KEY, null);
            Logger.i(TAG, "Load device key from preferences: " + mDeviceKey);
            if (mDeviceKey == null) {
                mDeviceKey = DeviceUtil.generateDeviceKeyUsingAndroidId(mApplicationContext);
                Logger.i(TAG, "generate by android id device key: " + mDeviceKey);

                if (mDeviceKey == null) {
                    mDeviceKey = Utility.generateUUID();
                    Logger.i(TAG, "generate by UUID device key: " + mDeviceKey);
                }

                PreferencesUtil.putString(GamebasePreferenceKeys.DEVICE_KEY, mDeviceKey);
            }
        }

        // Logged on every call, including cache hits.
        Logger.i(TAG, "device key: " + mDeviceKey);

        return mDeviceKey;
    }

    public String getGuestUUID() {
        // Same order as the device key but without the Android ID step: memory, preferences, then
        // a new UUID persisted for later runs.
        if (mGuestUUID == null) {
            mGuestUUID = PreferencesUtil.getString(GamebasePreferenceKeys.GUEST_UUID_KEY, null);
            Logger.i(TAG, "Load guest UUID from preferences: " + mGuestUUID);
            if (mGuestUUID == null) {
                mGuestUUID = Utility.generateUUID();
                Logger.i(TAG, "generate guest UUID: " + mGuestUUID);

                PreferencesUtil.putString(GamebasePreferenceKeys.GUEST_UUID_KEY, mGuestUUID);
            }
        }

        Logger.i(TAG, "guest UUID: " + mGuestUUID);

        return mGuestUUID;
    }

    public String getOsCode() {
        return GAMEBASE_OS_CODE;
    }

    public String getOsVersion() {
        return DeviceUtil.getBuildVersion();
    }

    public String getDeviceModel() {
        return DeviceUtil.getDeviceModel();
    }

    public String getCarrierCode() {
        return DeviceUtil.getSimOperator(mApplicationContext);
    }

    public String getCarrierName() {
        return DeviceUtil.getNetworkOperatorName(mApplicationContext);
    }

    public String getCountryCode() {
        // SIM country first, then device locale, then "ZZ", always uppercased; e.g. no SIM and
        // locale "us" gives "US".
        if (TextUtils.isEmpty(mCountryCode)) {
            // 장치(SIM)에서 국가코드를 가져옵니다.
            String countryCode = DeviceUtil.getSimCountry(mApplicationContext);
            Logger.v(TAG, "Country code from SIM: " + countryCode);

            // 장치에서 국가코드를 읽지 못했을 경우, 장치의 국가 값을 읽어옵니다.
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = LocaleUtil.getCountry();
                Logger.v(TAG, "Country code from locale: " + countryCode);
            }

            // 국가코드는 대문자로 넘어갑니다.
            if (TextUtils.isEmpty(countryCode)) {
                mCountryCode = "ZZ";
            } else {
                mCountryCode = countryCode.toUpperCase();
            }
        }

        Logger.v(TAG, "Country code: " + mCountryCode);

        return mCountryCode;
    }

    // USIM 국가코드
    public String getCountryCodeOfUSIM() {
        // Not cached and no locale fallback, unlike getCountryCode; e.g. no SIM gives "ZZ" even
        // when the locale has a country.
        String countryCode = DeviceUtil.getSimCountry(mApplicationContext);

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "ZZ";
        }

        return countryCode.toUpperCase();
    }

    // 단말기 로케일 설정의 국가코드
    public String getCountryCodeOfDevice() {
        // Locale only, not cached; e.g. an empty locale country gives "ZZ".
        String countryCode = LocaleUtil.getCountry();

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "ZZ";
        }

        return countryCode.toUpperCase();
    }

    public String getNetworkName() {
        return NetworkManager.getTypeName(mApplicationContext);
    }

    /**
     * Same DeviceUtil source as getCarrierName, so both return the same value.
     */
    public String getNetworkOperatorName() {
        return DeviceUtil.getNetworkOperatorName(mApplicationContext);
    }

    public GamebaseConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(GamebaseConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * The language getters hold no state here and defer to the DisplayLanguage singleton.
     */
    public String getConfigurationLanguageCode() {
        return DisplayLanguage.getInstance().getConfigurationLanguageCode();
    }

    public String getConsoleLanguageCode() {
        return DisplayLanguage.getInstance().getConsoleLanguageCode();
    }

    public String getDisplayLanguageCode() {
        return DisplayLanguage.getInstance().getDisplayLanguageCode();
    }

    public String getDeviceLanguageCode() {
        return DisplayLanguage.getInstance().getDeviceLanguageCode();
    }

    private static class Singleton {
        private static final GamebaseSystemInfo INSTANCE = new GamebaseSystemInfo();
    }
}
