/*
 * Creates the Purchasable for a provider name through reflection. The only name it handles is the
 * IAP type, matched without regard to case. Any other name, any reflection failure, or a null
 * instance ends in ReflectionException.
 */
package com.pridalio.android.gamebase.base.purchase;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.ReflectionException;

/**
 * The factory class of object with purchase capability.
 *
 * @ingroup tcgb_base
 */
class PurchaseFactory {

    @NonNull
    public static Purchasable newPurchasable(@NonNull final String providerName) throws ReflectionException {
        try {
            final String className;
            Purchasable instance = null;
            // Calling equalsIgnoreCase on the constant means a null providerName simply does not
            // match, and control reaches the final throw.
            if (PurchaseProvider.Type.IAP.equalsIgnoreCase(providerName)) {
                className = "com.pridalio.android.gamebase.purchase.iap.PurchaseIAPAdapter";
                instance = ClassUtil.newInstanceForName(className);
            }
            
            if (instance != null) {
                return instance;
            }
        } catch (Exception e) {
            // Wraps any exception raised while loading or creating the class, and keeps the
            // original as the cause.
            throw new ReflectionException("Not supported provider(" +  providerName + ")", e);
        }

        throw new ReflectionException("Not supported provider(" +  providerName + ")");
    }
}
