/*
 * Holds the launching response: a status, app settings such as the type code, identity provider
 * map, install URL and customer-service details, maintenance and optional notice details,
 * per-product app keys, and a list of in-app purchase store entries. Public getters read through
 * private nested holder classes. Those holders start as default instances, so the status, app,
 * maintenance, product holder and provider map are non-null on a new object. The notice and the
 * IAP list start null, so callers test hasNoticeInfo first, and getIapId checks the list itself.
 * Lookups by product type or store code return an empty string rather than null when nothing
 * matches.
 */
package com.pridalio.android.gamebase.launching.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.pridalio.android.gamebase.base.ValueObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LaunchingInfo extends ValueObject {
    public static final String TCPRODUCT_TYPE_GAMEBASE = "gamebase";
    public static final String TCPRODUCT_TYPE_TCLAUNCHING = "tcLaunching";
    public static final String TCPRODUCT_TYPE_IAP = "iap";
    public static final String TCPRODUCT_TYPE_PUSH = "push";

    /**
     * Source-retained string def: lint limits getAppKey's argument to the four product constants,
     * but nothing checks it at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
        TCPRODUCT_TYPE_GAMEBASE,
        TCPRODUCT_TYPE_TCLAUNCHING,
        TCPRODUCT_TYPE_IAP,
        TCPRODUCT_TYPE_PUSH
    })
    public @interface TcProductType {
    }

    public static final String APP_TYPE_CODE_REAL = "REAL";
    public static final String APP_TYPE_CODE_SANDBOX = "SANDBOX";

    @NonNull
    public LaunchingStatus getStatus() {
        return launching.status;
    }

    @Deprecated
    public void setStatus(@NonNull LaunchingStatus status) {
        launching.status = status;
    }

    public String getAppTypeCode() {
        return launching.app.typeCode;
    }

    public Map<String, Object> getIdpInfo() {
        return launching.app.idP;
    }

    /**
     * Looks up one provider in the map; on a new object the map is empty, so any name yields null.
     */
    public Object getIdpInfo(String providerName) {
        return launching.app.idP.get(providerName);
    }

    public LaunchingNoticeInfo getNoticeInfo() {
        return launching.notice;
    }

    public boolean hasNoticeInfo() {
        return launching.notice != null;
    }

    /**
     * Compares case-insensitively, so "IAP" selects the iap entry; returns an empty string both
     * for an unknown type and for a known type whose product entry is null.
     */
    public String getAppKey(@NonNull @TcProductType final String tcProductType) {
        if (tcProductType.equalsIgnoreCase(TCPRODUCT_TYPE_GAMEBASE) && tcProduct.gamebase != null) {
            return tcProduct.gamebase.appKey;
        }
        if (tcProductType.equalsIgnoreCase(TCPRODUCT_TYPE_TCLAUNCHING) && tcProduct.tcLaunching != null) {
            return tcProduct.tcLaunching.appKey;
        }

        if (tcProductType.equalsIgnoreCase(TCPRODUCT_TYPE_IAP) && tcProduct.iap != null) {
            return tcProduct.iap.appKey;
        }

        if (tcProductType.equalsIgnoreCase(TCPRODUCT_TYPE_PUSH) && tcProduct.push != null) {
            return tcProduct.push.appKey;
        }

        return "";
    }

    /**
     * Scans the store entries in list order and returns the id of the first whose store code
     * matches the argument ignoring case; returns an empty string when the list is null or nothing
     * matches.
     */
    public String getIapId(@NonNull String storeCodeString) {
        if (tcIap != null) {
            for (TcIapInfo tcIapInfo : tcIap) {
                if (tcIapInfo.storeCode.equalsIgnoreCase(storeCodeString)) {
                    return tcIapInfo.id;
                }
            }
        }
        return "";
    }

    public String getMarketUrl() {
        return launching.app.install.url;
    }

    public LaunchingMaintenanceInfo getMaintenanceInfo() {
        return launching.maintenance;
    }

    public String getCsInfo() { return launching.app.accessInfo.csInfo; }

    public String getCsUrl() {
        return launching.app.relatedUrls.csUrl;
    }

    /**
     * Starts null, unlike the holders below; getIapId treats null like an empty list.
     */
    @Nullable
    List<TcIapInfo> tcIap;
    @NonNull
    Launching launching = new Launching();
    @NonNull
    TcProduct tcProduct = new TcProduct();

    private static final class Launching {
        @NonNull
        LaunchingStatus status = new LaunchingStatus();
        @NonNull
        App app = new App();
        @NonNull
        LaunchingMaintenanceInfo maintenance = new LaunchingMaintenanceInfo();
        @Nullable
        LaunchingNoticeInfo notice;

        private static final class App {
            String typeCode;
            @NonNull
            AccessInfo accessInfo = new AccessInfo();
            @NonNull
            RelatedUrls relatedUrls = new RelatedUrls();
            @NonNull
            Install install = new Install();
            @NonNull
            Map<String, Object> idP = new HashMap<>();

            private static final class AccessInfo {
                public String serverAddress;
                public String csInfo;
            }

            private static final class RelatedUrls {
                public String termsUrl;
                public String personalInfoCollectionUrl;
                public String punishRuleUrl;
                public String csUrl;
            }

            private static final class Install {
                public String url;
            }
        }
    }

    private static final class TcProduct {
        TcProductAppKeyInfo gamebase;
        TcProductAppKeyInfo tcLaunching;
        TcProductAppKeyInfo iap;
        TcProductAppKeyInfo push;

        private static final class TcProductAppKeyInfo {
            String appKey;
        }
    }

    private static final class TcIapInfo {
        String id;
        String storeCode;
        String name;
    }
}
