/*
 * Checked exception with a message and an optional cause, used to report reflection failures.
 */
package com.pridalio.android.gamebase.base;

public class ReflectionException extends Exception {

    public ReflectionException(String message) {
        super(message);
    }

    public ReflectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
