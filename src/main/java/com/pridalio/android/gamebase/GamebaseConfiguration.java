/*
 * Holds the start-up settings a game hands to the SDK: app id and version, service zone, server
 * API version, popup switches, store code, push sender id, Tencent credentials and display
 * language. The nested Builder starts from defaults (ZoneType.REAL, "v1.0", StoreCode.GOOGLE and a
 * fresh UIPopupConfiguration), and build() copies its fields into an immutable-looking instance
 * that exposes getters only. The zone and store setters run a validator first; on a bad value they
 * log an error and keep the value already held instead of throwing. The display language getter
 * falls back to the device language when none was set.
 */
package com.pridalio.android.gamebase;

import android.text.TextUtils;

import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ZoneType;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider;
import com.pridalio.android.gamebase.ui.UIPopupConfiguration;

public class GamebaseConfiguration {
    
    private static final String TAG = GamebaseConfiguration.class.getSimpleName();

    /**
     * No builder setter touches this value, so every configuration reports this API version.
     */
    private static final String SERVER_API_VERSION = "v1.0";
    private static final String DEFAULT_SERVICE_ZONE = ZoneType.REAL;

    private final String mAppId;
    private final String mAppVersion;
    private String mZoneType;
    private String mServerApiVersion;
    private UIPopupConfiguration mUIPopupConfiguration;
    private String mStoreCode;
    private String mFCMSenderId;
    private String mTencentAccessId;
    private String mTencentAccessKey;
    private String mDisplayLanguage;

    public static class Builder {

        private String mAppId;

        private String mAppVersion;

        /**
         * Skips the null/empty checks of the two-argument constructor; app id and version stay
         * null unless the deprecated setters are called, and build() does not check them.
         */
        @Deprecated
        public Builder() {}

        /**
         * Both values pass Validate.notNullOrEmpty before they are stored, so this is the checked
         * way to set the two final fields.
         */
        public Builder(String appId, String appVersion) {
            Validate.notNullOrEmpty(appId, "AppId");
            Validate.notNullOrEmpty(appVersion, "AppVersion");
            mAppId = appId;
            mAppVersion = appVersion;
        }

        /**
         * Each call creates a new configuration, but all of them share this builder's single
         * UIPopupConfiguration object, so later enable* calls on the builder also change
         * configurations already built.
         */
        public GamebaseConfiguration build() {
            return new GamebaseConfiguration(this);
        }

        @Deprecated
        public Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        @Deprecated
        public Builder setAppVersion(String appVersion) {
            mAppVersion = appVersion;
            return this;
        }

        /**
         * Field initialisers are the defaults kept when the matching setter is never called or is
         * rejected.
         */
        private String mZoneType = DEFAULT_SERVICE_ZONE;

        private String mServerApiVersion = SERVER_API_VERSION;

        private UIPopupConfiguration mUIPopupConfiguration = new UIPopupConfiguration();

        private String mStoreCode = PurchaseProvider.StoreCode.GOOGLE;

        private String mFCMSenderId;

        private String mTencentAccessKey;

        private String mTencentAccessId;

        private String mDisplayLanguage;

        /**
         * On an invalid zone the current value stays, e.g. a builder that never set a zone keeps
         * ZoneType.REAL; the builder is returned either way so chained calls continue.
         */
        public Builder setZoneType(String zoneType) {
            if (ZoneType.isValid(zoneType) == false) {
                Logger.e(TAG, zoneType + " : is not '" + "Server Zone Type" + "'. See " + ZoneType.class.getCanonicalName());
            } else {
                mZoneType = zoneType;
            }
            return this;
        }

        /**
         * Master switch: GamebaseCore shows launching popups only when this and
         * enableLaunchingStatusPopup are both true, and passes it to auth together with
         * enableBanPopup.
         */
        public Builder enablePopup(boolean enablePopup) {
            mUIPopupConfiguration.enablePopup = enablePopup;
            return this;
        }

        public Builder enableLaunchingStatusPopup(boolean enableLaunchingStatusPopup) {
            mUIPopupConfiguration.enableLaunchingStatusPopup = enableLaunchingStatusPopup;
            return this;
        }

        public Builder enableBanPopup(boolean enableBanPopup) {
            mUIPopupConfiguration.enableBanPopup = enableBanPopup;
            return this;
        }

        /**
         * Same rule as setZoneType: an unknown store code is logged and the previous code, by
         * default StoreCode.GOOGLE, is kept.
         */
        public Builder setStoreCode(String storeCode) {
            if (PurchaseProvider.StoreCode.isValid(storeCode) == false) {
                Logger.e(TAG, storeCode + " : is not '" + "IAP Store Code" + "'. See " + PurchaseProvider.StoreCode.class.getCanonicalName());
            } else {
                mStoreCode = storeCode;
            }
            return this;
        }

        /**
         * This and the next three setters store the value as given with no check, so null is
         * accepted.
         */
        public Builder setFCMSenderId(String fcmSenderId) {
            mFCMSenderId = fcmSenderId;
            return this;
        }

        public Builder setTencentAccessKey(String tencentAccessKey) {
            mTencentAccessKey = tencentAccessKey;
            return this;
        }

        public Builder setTencentAccessId(String tencentAccessId) {
            mTencentAccessId = tencentAccessId;
            return this;
        }

        /**
         * A null or empty code is resolved to the device language when getDisplayLanguageCode() is
         * read, not here.
         */
        public Builder setDisplayLanguageCode(String languageCode) {
            mDisplayLanguage = languageCode;
            return this;
        }
    }

    /**
     * Reachable only through Builder.build(); the popup configuration is taken by reference, not
     * copied.
     */
    private GamebaseConfiguration(Builder builder) {
        mAppId = builder.mAppId;
        mAppVersion = builder.mAppVersion;
        mZoneType = builder.mZoneType;
        mServerApiVersion = builder.mServerApiVersion;
        mUIPopupConfiguration = builder.mUIPopupConfiguration;
        mStoreCode = builder.mStoreCode;
        mFCMSenderId = builder.mFCMSenderId;
        mTencentAccessId = builder.mTencentAccessId;
        mTencentAccessKey = builder.mTencentAccessKey;
        mDisplayLanguage = builder.mDisplayLanguage;
    }

    public String getServerApiVersion() {
        return mServerApiVersion;
    }

    public String getZoneType() {
        return mZoneType;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public UIPopupConfiguration getUIPopupConfiguration() {
        return mUIPopupConfiguration;
    }

    public String getStoreCode() {
        return mStoreCode;
    }

    public String getFCMSenderId() {
        return mFCMSenderId;
    }

    public String getTencentAccessId() {
        return mTencentAccessId;
    }

    public String getTencentAccessKey() {
        return mTencentAccessKey;
    }

    /**
     * The fallback is computed on every call and never stored, so with no code set the result
     * follows LocaleUtil.getLanguage() at read time.
     */
    public String getDisplayLanguageCode() {
        if (TextUtils.isEmpty(mDisplayLanguage)) {
            return LocaleUtil.getLanguage();
        }

        return mDisplayLanguage;
    }

    /**
     * Returns Object's default text; no configuration fields appear in it.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
