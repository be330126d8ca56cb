package com.pridalio.android.gamebase.base.push;

public class PushConstants {
	/**
	 * Application 에서 payload 를 사용하는 경우에 사용하기 위한 예약키.
	 */
	public static final String TCPUSH_INNER_KEY_USERID = "uid";
	/**
	 * These keys are exact payload strings, so renaming a constant changes the wire key.
	 */
	public static final String TCPUSH_INNER_KEY_APPKEY = "appKey";
	public static final String TCPUSH_INNER_KEY_ACTIVITY = "activity";
	public static final String TCPUSH_INNER_KEY_ANALYTICS_URL = "analytics_url";
}
