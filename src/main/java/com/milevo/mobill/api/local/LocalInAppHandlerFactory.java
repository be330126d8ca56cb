/*
 * Supplies the local test store's purchase handler as a lazily created singleton: the holder class
 * builds the factory on the first getInstance call, the constructor wires one LocalInAppPurchase
 * to the shared LocalInAppRequester, and createInstance hands back that same handler on every
 * call.
 */
package com.milevo.mobill.api.local;

import com.milevo.mobill.api.core.AbstractInAppHandlerFactory;
import com.milevo.mobill.api.core.AbstractInAppPurchase;
import com.milevo.mobill.api.core.AbstractInAppRequester;

public class LocalInAppHandlerFactory implements AbstractInAppHandlerFactory {
    private LocalInAppPurchase handler;

    private static final class LocalInAppHandlerFactoryHolder {
        public static final LocalInAppHandlerFactory instance = new LocalInAppHandlerFactory();
    }

    private LocalInAppHandlerFactory() {
        AbstractInAppRequester requester = LocalInAppRequester.getInstance();

        if (handler == null) {
            handler = new LocalInAppPurchase(requester);
        }
    }

    public static LocalInAppHandlerFactory getInstance() {
        return LocalInAppHandlerFactoryHolder.instance;
    }

    @Override
    public AbstractInAppPurchase createInstance() {
        return handler;
    }
}
