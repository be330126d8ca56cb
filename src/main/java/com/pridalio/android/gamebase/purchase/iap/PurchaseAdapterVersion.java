package com.pridalio.android.gamebase.purchase.iap;

/**
 * Purchase adapter version information.
 *
 */
public class PurchaseAdapterVersion {

    /**
     * The current version of the purchase adapter.
     */
    public static final String BUILD = "1.11.0";
}
