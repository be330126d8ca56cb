/*
 * Names the supported push providers and forwards Pushable creation to PushFactory; isValid asks
 * Utility whether the given string appears among the constants declared in Type.
 */
package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.Utility;

public class PushProvider {
    public static class Type {
        public static final String FCM = "FCM";
        public static final String TENCENT = "TENCENT";

        public static boolean isValid(String type) {
            return Utility.containsStringInClass(Type.class.getName(), type);
        }
    }

    public static Pushable newPushable(String provider) throws ReflectionException {
        return PushFactory.newPushable(provider);
    }

}
