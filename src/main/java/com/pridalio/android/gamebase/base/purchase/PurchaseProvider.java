package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.Utility;

/**
 * The class that delivers purchasable instances.
 *
 * @ingroup tcgb_base
 */
public class PurchaseProvider {

    /**
     * Store
     */
    public static class StoreCode {
        /**
         * Test store
         */
        public static final String IAP_TEST = "TEST";

        /**
         * OnGate store
         */
        public static final String ONGATE = "ONGATE";

        /**
         * OneStore
         */
        public static final String ONESTORE = "TS";

        /**
         * Google market
         */
        public static final String GOOGLE = "GG";

        /**
         * Validation
         *
         * @param code The store code.
         * @return valid or not
         */
        public static boolean isValid(final String code) {
            // Checks the code against the strings declared in this class, so a new store needs a
            // constant here.
            return Utility.containsStringInClass(StoreCode.class.getName(), code);
        }
    }


    /**
     * Provider
     */
    public static class Type {
        /**
         * In-App billing
         */
        public static final String IAP = "IAP";
    }

    /**
     * Get purchase instance
     *
     * @param providerName The provider name
     * @return The Purchasable object
     * @throws ReflectionException An Exception thrown when corresponding class is missing
     */
    public static Purchasable newPurchasable(final String providerName) throws ReflectionException {
        // Public entry point, since PurchaseFactory is package-private.
        return PurchaseFactory.newPurchasable(providerName);
    }
}
