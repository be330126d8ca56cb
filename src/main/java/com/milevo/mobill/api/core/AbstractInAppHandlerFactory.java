package com.milevo.mobill.api.core;

/**
 * Implemented by each store's handler factory. The factory class also needs a public static
 * getInstance(), which InAppFactoryManager looks up by reflection.
 */
public interface AbstractInAppHandlerFactory {
    /**
     * GoogleInAppHandlerFactory returns the same handler on every call.
     */
    AbstractInAppPurchase createInstance();
}
