/*
 * Turns a provider name into a Pushable adapter by creating an instance of the adapter class from
 * its fully qualified name. Matching against PushProvider.Type is case-insensitive; an unknown
 * name, a null instance or any exception during creation ends in ReflectionException.
 */
package com.pridalio.android.gamebase.base.push;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.ReflectionException;

class PushFactory {
    @NonNull
    public static Pushable newPushable(@NonNull String provider) throws ReflectionException {
        Pushable result;
        final String GAMEBASE_PUSH_FCM_ADAPTER_CLASS = "com.pridalio.android.gamebase.push.fcm.PushFCMAdapter";
        final String GAMEBASE_PUSH_TENCENT_ADAPTER_CLASS = "com.pridalio.android.gamebase.push.tencent.PushTencentAdapter";
        try {
            // Example: "fcm" matches FCM and loads the FCM adapter class.
            if(PushProvider.Type.FCM.equalsIgnoreCase(provider)) {
                result = ClassUtil.newInstanceForName(GAMEBASE_PUSH_FCM_ADAPTER_CLASS);
                if(result != null) {
                    return result;
                }
            } else if(PushProvider.Type.TENCENT.equalsIgnoreCase(provider)) {
                result= ClassUtil.newInstanceForName(GAMEBASE_PUSH_TENCENT_ADAPTER_CLASS);
                if(result != null) {
                    return result;
                }
            }
        } catch(Exception e) {
            // Wraps the failure with its cause; the throw below handles unknown names and null
            // instances.
            throw new ReflectionException("Not supported provider(" + provider + ")", e);
        }

        throw new ReflectionException("Not supported provider(" + provider + ")");
    }
}
