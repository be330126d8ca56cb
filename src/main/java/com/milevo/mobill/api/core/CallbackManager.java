package com.milevo.mobill.api.core;

import com.milevo.common.INECallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps the callbacks of purchases that run in IAPActivity, since a callback cannot travel in an
 * Intent. Ids start at 1, so the default 0 that IAPActivity reads for a missing extra is never
 * registered.
 */
class CallbackManager {

    /**
     * getCallback only reads, so an entry stays in the map after it is looked up.
     */
    static final Map<Integer, INECallback> callbacks = new ConcurrentHashMap<Integer, INECallback>();

    private static final AtomicInteger lastTransactionId = new AtomicInteger();

    private CallbackManager() {
    }

    static Integer getTransactionId() {
        // incrementAndGet gives 1 first, and each call gets a distinct id, even across threads.
        return lastTransactionId.incrementAndGet();
    }

    static void registerCallback(Integer aTransactionId, INECallback aCallback) {
        // A repeated id replaces the callback registered before.
        callbacks.put(aTransactionId, aCallback);
    }

    static INECallback getCallback(Integer aTransactionId) {
        return callbacks.get(aTransactionId);
    }
}
