/*
 * Holds the library's process-wide configuration as static fields and turns it into a server
 * address. InAppConfigurationManager writes these fields, from manifest meta-data or from its
 * register methods, and the rest of the package reads them directly. getAPIHost picks a domain
 * from the user channel, the server phase and, for the real GF server, the locale.
 */
package com.milevo.mobill.api.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.milevo.mobill.api.model.UserChannel;
import com.milevo.mobill.util.ApplicationUtils;
import com.milevo.mobill.util.ObjectUtils;

class InAppConfiguration {

    // Mobill
    private static final String LOCAL_DOMAIN = "http://local-mobill.pridalio.com";
    private static final String ALPHA_DOMAIN = "https://alpha-mobill.pridalio.com";
    private static final String BETA_DOMAIN = "https://beta-mobill.pridalio.com";
    private static final String REAL_DOMAIN = "https://mobill.pridalio.com";
    private static final String DOMESTIC_LOCALE = "KR";
    private static final String META_DATA_API_HOST = "com.pridalio.iap.config.apiHost";

    // TOAST
    private static final String TOAST_ALPHA_DOMAIN = "https://alpha-api-iap.cloud.pridalio.com";
    private static final String TOAST_BETA_DOMAIN = "https://beta-api-iap.cloud.pridalio.com";
    private static final String TOAST_REAL_DOMAIN = "https://api-iap.cloud.pridalio.com";
    private static final String TOAST_FOREIGN_REAL_DOMAIN = "https://api-iaptacc.gslb.toastoven.net";

    // NELO2
    static final String NELO_REPORT_SERVER = "log-collector.example";
    static final int NELO_REPORT_SERVER_PORT = 10006;
    static final String NELO_PROJECT_ID = "mobill-android";

    /**
     * GF and REAL are the starting values; setConfigurations overwrites both during
     * initialization, falling back to the same defaults when the meta-data is missing or
     * unrecognised.
     */
    static UserChannel channel = UserChannel.GF;
    static InAppServer server = InAppServer.REAL;
    static InAppMarket inAppMarket;
    static long appId;

    /**
     * These flags mark values set through the manager's register methods or setServer;
     * getConfigurationsMetaData then copies those values over the manifest ones, so an API-set
     * value takes priority.
     */
    static boolean isDynamicallyRegisteredAppId = false;
    static boolean isDynamicallyRegisteredMarketId = false;
    static boolean isDynamicallyRegisteredServerPhase = false;

    static String getAPIHost() {
        String aResult = null;

        // An application meta-data value points the library at another server, e.g. a test server.
        Bundle metaData = NEIAP.getApplicationContext() == null ? null : ApplicationUtils.getAndroidManifestMetaData(NEIAP.getApplicationContext());
        if (metaData != null && !TextUtils.isEmpty(metaData.getString(META_DATA_API_HOST))) {
            return metaData.getString(META_DATA_API_HOST);
        }

        // Only the HS and GF channels map to a domain; they share the local domain but use
        // different alpha, beta and real hosts.
        if (channel.equals(UserChannel.HS)) {
            switch (server) {

                case LOCAL:
                    aResult = LOCAL_DOMAIN;
                    break;

                case ALPHA:
                    aResult = ALPHA_DOMAIN;
                    break;

                case BETA:
                    aResult = BETA_DOMAIN;
                    break;

                case REAL:
                    aResult = REAL_DOMAIN;
                    break;

                // Any server value not matched above falls back to the beta domain of the channel.
                default:
                    aResult = BETA_DOMAIN;
                    break;
            }
        } else if (channel.equals(UserChannel.GF)) {
            switch (server) {

                case LOCAL:
                    aResult = LOCAL_DOMAIN;
                    break;

                case ALPHA:
                    aResult = TOAST_ALPHA_DOMAIN;
                    break;

                case BETA:
                    aResult = TOAST_BETA_DOMAIN;
                    break;

                case REAL:
                    // The locale is uppercased before the comparison, so "kr" and "KR" both select
                    // the domestic host; a locale such as "US" selects the foreign real host.
                    aResult = DOMESTIC_LOCALE.equals(InAppConfigurationManager.getInstance().getLocale().toUpperCase()) ? TOAST_REAL_DOMAIN : TOAST_FOREIGN_REAL_DOMAIN;
                    break;

                default:
                    aResult = TOAST_BETA_DOMAIN;
                    break;
            }
        } else {
            // Any other channel value makes host lookup fail with an unchecked exception instead
            // of returning null.
            throw new RuntimeException("User channel value is invalid = " + channel);
        }

        return aResult;
    }

    /**
     * Compares only against REAL; LOCAL, ALPHA and BETA all count as non-real here.
     */
    static boolean isRealServer() {
        return server.equals(InAppServer.REAL);
    }

    /**
     * Delegates the emptiness test of the stored long to ObjectUtils.isEmpty.
     */
    static boolean hasAppId() {
        return !ObjectUtils.isEmpty(appId);
    }
}
