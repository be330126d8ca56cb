/*
 * Static access point that holds one shared InAppPurchase instance and reports SDK and
 * configuration values. getAppId and isRelease read the configuration singleton on every call.
 */
package com.pridalio.android.iap;

import com.milevo.mobill.api.core.InAppConfigurationManager;

public class InAppPurchases {
    public static final String SDK_VERSION = "1.3.8";
    /**
     * Created once when the class loads and shared by all callers.
     */
    public static final InAppPurchase InAppPurchase = new InAppPurchaseImpl();

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static long getAppId() {
        return InAppConfigurationManager.getInstance().getAppId();
    }

    public static boolean isRelease() {
        return InAppConfigurationManager.getInstance().isRelease();
    }
}
