/*
 * Exposes a call's result code, source error code, message and success flag.
 */
package com.milevo.common;

/**
 * 응답결과 인터페이스
 */
public interface INEResult {
	public int getResultCode();
	
	public int getSourceErrorCode();
	
	public String getResultString();

	public boolean isSuccess();
}
