package com.milevo.mobill.api.google.util;

import com.milevo.mobill.api.google.service.IabResult;

/**
 * A billing call that failed, with its result.
 */
public class IabException extends Exception {
	private final IabResult result;

	public IabException(IabResult result, Throwable cause) {
		// The exception's message is the result's message, so result must not be null.
		super(result.getMessage(), cause);
		this.result = result;
	}

	public IabResult getResult() {
		return result;
	}
}
