package com.pridalio.android.iap.exception;

/**
 * Failure handed to the InAppPurchase callbacks. The error code is an InAppExceptionType code.
 */
public class InAppPurchaseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Callers branch on this numeric code rather than parsing the message text.
     */
    private final int errorCode;

    public InAppPurchaseException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
