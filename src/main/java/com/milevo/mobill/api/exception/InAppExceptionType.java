package com.milevo.mobill.api.exception;

/**
 * Error codes reported in InAppResult. The codes are unique, because PurchaseIAPAdapter maps them
 * back by value, and none is 0 (InAppResult.SUCCESS_CODE).
 */
public enum InAppExceptionType {
	
	// In-App Purchase (store) errors
	INAPP_INITIALIZED_ERROR(1001, "In-app purchase could not be initialized."),
	/**
	 * The leading digit groups the codes: 1 for the store, 2 for the library, 3 for the server.
	 */
	INAPP_PURCHASE_ERROR(1002, "In-app purchase failed."),
	INAPP_CONSUME_ERROR(1003, "In-app purchase could not be consumed."),
	INAPP_IN_PROGRESS_ERROR(1004, "Another in-app purchase request is in progress."),
	INAPP_ONGATE_CASH_INSUFFICIENT_ERROR(1005, "Not enough cash."),
	USER_CANCEL(1006, "The user canceled the purchase."),
	FORCED_TERMINATION_ERROR(1007, "The purchase screen was closed before the purchase finished."),
	
	// Library errors
	AUTHORIZATION_ERROR(2001, "No user is registered."),
	UNSUPPORTED_MARKET(2002, "The market is not supported."),
	
	// In-App Purchase server errors
	MOBILL_INITIALIZED_ERROR(3001, "In-app purchase configuration is invalid."),
	MOBILL_RESPONSE_ON_FAILED(3002, "The in-app purchase server answered a failure."),
	MOBILL_SERVER_UNKNOWN_ERROR(3003, "The in-app purchase server could not be reached or its answer could not be read.");
	
	/**
	 * A new type needs a code that no other type uses and that is not 0. Otherwise, mapping a code
	 * back by value finds the wrong type or success.
	 */
	private final int errorCode;
	private final String message;
	
	InAppExceptionType(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getMessage() {
		return message;
	}
}
