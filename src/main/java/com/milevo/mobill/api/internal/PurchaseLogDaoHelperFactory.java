/*
 * Builds a PurchaseLogDaoHelper backed by PurchaseLogDaoImpl, since the helper's constructor is
 * package-private.
 */
package com.milevo.mobill.api.internal;

public class PurchaseLogDaoHelperFactory {

    private PurchaseLogDaoHelperFactory() {
    }

    public static PurchaseLogDaoHelper createInstance() {
        return new PurchaseLogDaoHelper(new PurchaseLogDaoImpl());
    }
}
