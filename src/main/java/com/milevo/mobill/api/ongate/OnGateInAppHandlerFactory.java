/*
 * Supplies the OnGate purchase handler as a process-wide singleton. The first getInstance call
 * builds one factory, and that factory wires the OnGate requester singleton into one
 * OnGateInAppPurchase.
 */
package com.milevo.mobill.api.ongate;

import com.milevo.mobill.api.core.AbstractInAppHandlerFactory;
import com.milevo.mobill.api.core.AbstractInAppPurchase;
import com.milevo.mobill.api.core.AbstractInAppRequester;

public final class OnGateInAppHandlerFactory implements AbstractInAppHandlerFactory {
    private OnGateInAppPurchase handler = null;

    private OnGateInAppHandlerFactory() {
        AbstractInAppRequester requester = OnGateInAppRequester.getInstance();
        if (handler == null) {
            handler = new OnGateInAppPurchase(requester);
        }
    }

    public final static OnGateInAppHandlerFactory getInstance() {
        return OnGateInAppHandlerFactoryHolder.instance;
    }

    /**
     * Nothing new is built here: every call returns the handler made in the constructor, so all
     * callers share its state.
     */
    @Override
    public AbstractInAppPurchase createInstance() {
        return handler;
    }

    private final static class OnGateInAppHandlerFactoryHolder {
        public static final OnGateInAppHandlerFactory instance = new OnGateInAppHandlerFactory();
    }
}
