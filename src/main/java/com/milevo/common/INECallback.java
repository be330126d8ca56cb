package com.milevo.common;

/**
 * 응답결과 콜백 인터페이스
 */
public interface INECallback {
	/**
	 * The data is only meaningful when result.isSuccess() is true.
	 */
	public void onCallback(INEResult result, Object data);
}
