/*
 * Lists the runtime permissions and manifest meta-data keys that InAppConfigurationManager checks
 * and reads during initialization. Each constant carries its category, its permission or meta-data
 * name, and whether it is required. The permission check uses only the category, while the
 * meta-data check also requires isRequired, so of the configuration keys only appId and market
 * must be present. Every configuration name contains the "com.pridalio.iap" prefix, which is how
 * getConfigurationsMetaData keeps them.
 */
package com.milevo.mobill.api.core;

enum InAppConfigurationType {

    // Permissions
    PERMISSION_INTERNET(Category.PERMISSION, "android.permission.INTERNET", true),
    PERMISSION_ACCESS_NETWORK_STATE(Category.PERMISSION, "android.permission.ACCESS_NETWORK_STATE", true),
    PERMISSION_ACCESS_WIFI_STATE(Category.PERMISSION, "android.permission.ACCESS_WIFI_STATE", true),

    // InApp Config
    MOBILL_CONFIG_APP_ID(Category.INAPP_CONFIGRATION, "com.pridalio.iap.config.appId", true),
    MOBILL_CONFIG_MARKET(Category.INAPP_CONFIGRATION, "com.pridalio.iap.config.market", true),
    MOBILL_CONFIG_USER_CHANNEL(Category.INAPP_CONFIGRATION, "com.pridalio.iap.config.userChannel", false),
    MOBILL_CONFIG_SERVER(Category.INAPP_CONFIGRATION, "com.pridalio.iap.config.server", false),
    MOBILL_CONFIG_LOG_VISIBLE(Category.INAPP_CONFIGRATION, "com.pridalio.iap.config.isEnableLog", false);

    private Category type;
    private String name;
    private boolean isRequired;

    InAppConfigurationType(Category aType, String aName, boolean anIsRequired) {
        this.type = aType;
        this.name = aName;
        this.isRequired = anIsRequired;
    }

    Category getType() {
        return type;
    }

    String getName() {
        return name;
    }

    boolean isRequired() {
        return isRequired;
    }

    enum Category {
        PERMISSION, INAPP_CONFIGRATION
    }
}
