/*
 * Unchecked exception for in-app purchase errors that carries an optional InAppExceptionType and
 * logs its message through Logger.e as soon as it is built.
 */
package com.milevo.mobill.api.exception;

import com.milevo.mobill.util.Logger;

import org.json.JSONObject;

/**
 * In-App Purchase 관련된 커스텀 예외 클래스입니다.<br>
 *
 */
public final class InAppRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	InAppExceptionType exceptionType = null;

	public InAppRuntimeException(InAppExceptionType type, String detailMessage) {
		super(detailMessage);
		this.exceptionType = type;
		Logger.e(this, "%s", this.getMessage());
	}
	
	/**
	 * Wrapping an exception leaves exceptionType null, and the logged message is the cause's
	 * toString.
	 */
	public InAppRuntimeException(Exception e) {
		super(e);
		Logger.e(this, "%s", this.getMessage());
	}
	
	public InAppRuntimeException(String detailMessage) {
		this(null, detailMessage);
	}
	
	public InAppRuntimeException(InAppExceptionType type) {
		this(type, type.getMessage());
	}
	
	public InAppRuntimeException(InAppExceptionType type, JSONObject jsonData) {
		this(type, jsonData.toString());
	}

}
