package com.milevo.mobill.api.google;

import com.milevo.mobill.api.core.AbstractInAppHandlerFactory;
import com.milevo.mobill.api.core.AbstractInAppPurchase;
import com.milevo.mobill.api.core.AbstractInAppRequester;

/**
 * Lazy holder singleton for the Google Play store (GG); it always hands out the one
 * GoogleInAppPurchase built on the shared GoogleInAppRequester.
 */
public final class GoogleInAppHandlerFactory implements AbstractInAppHandlerFactory {
    private final GoogleInAppPurchase handler;

    /**
     * The constructor is private, so only the holder builds the factory, once, on the first
     * getInstance.
     */
    private GoogleInAppHandlerFactory() {
        AbstractInAppRequester requester = GoogleInAppRequester.getInstance();
        handler = new GoogleInAppPurchase(requester);
    }

    /**
     * Must stay public static, because InAppFactoryManager finds it by reflection.
     */
    public static GoogleInAppHandlerFactory getInstance() {
        return GoogleInAppHandlerFactoryHolder.instance;
    }

    @Override
    public AbstractInAppPurchase createInstance() {
        return handler;
    }

    private static final class GoogleInAppHandlerFactoryHolder {
        public static final GoogleInAppHandlerFactory instance = new GoogleInAppHandlerFactory();
    }
}
