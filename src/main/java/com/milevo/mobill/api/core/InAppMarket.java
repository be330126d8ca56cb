package com.milevo.mobill.api.core;

/**
 * Supported stores. Each names the handler factory that InAppFactoryManager loads by reflection.
 */
public enum InAppMarket {
    /**
     * These class names are loaded by reflection, so renaming or moving a factory class must
     * change its string here.
     */
    GG("com.milevo.mobill.api.google.GoogleInAppHandlerFactory", true),
    TS("com.milevo.mobill.api.tstore.TStoreInAppHandlerFactory", true),
    ONGATE("com.milevo.mobill.api.ongate.OnGateInAppHandlerFactory", false),
    TEST("com.milevo.mobill.api.local.LocalInAppHandlerFactory", false);

    private final String className;
    /**
     * True for stores that keep an unconsumed purchase themselves, so a locally logged PURCHASED
     * purchase is found again through the store's inventory.
     */
    private final boolean isSupportedInventory;

    InAppMarket(String aClassName, boolean anIsSupportedInventory) {
        this.className = aClassName;
        this.isSupportedInventory = anIsSupportedInventory;
    }

    /**
     * The id is the constant's name, for example "GG". Renaming a constant changes the market path
     * sent to the server.
     */
    public String getMarketId() {
        return name();
    }

    public String getClassName() {
        return className;
    }

    public boolean isSupportedInventory() {
        return isSupportedInventory;
    }
}
