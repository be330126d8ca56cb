/*
 * Loads a class by its fully qualified name and creates an instance through its no-argument
 * constructor.
 */
package com.pridalio.android.gamebase.base;

public class ClassUtil {

    public static Class<?> getClassForName(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    public static <T> T newInstanceForName(String className)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class<?> clazz = getClassForName(className);
        // The cast is unchecked, so a type mismatch shows up only at the caller's assignment, as a
        // ClassCastException.
        return (T) clazz.newInstance();
    }
}
