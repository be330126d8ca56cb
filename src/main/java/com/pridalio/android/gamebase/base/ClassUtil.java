package com.pridalio.android.gamebase.base;

public class ClassUtil {

    public static Class<?> getClassForName(String loginName) throws ClassNotFoundException {
        return Class.forName(loginName);
    }

    public static <T> T newInstanceForName(String loginName)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class<?> loginClass = getClassForName(loginName);
        return (T) loginClass.newInstance();
    }
}
