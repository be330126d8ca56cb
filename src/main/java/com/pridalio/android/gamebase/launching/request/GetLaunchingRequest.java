/*
 * Builds the full launching request under the getLaunching API id, passing a retry count of 10 to
 * the shared request constructor.
 */
package com.pridalio.android.gamebase.launching.request;

public class GetLaunchingRequest extends LaunchingRequest {

    public static final String GET_LAUNCHING_API_ID = "getLaunching";
    private static final int GET_LAUNCHING_RETRY_COUNT = 10;

    public GetLaunchingRequest(String userId, long lastCheckedNoticeTime) {
        super(GET_LAUNCHING_API_ID, userId, lastCheckedNoticeTime, GET_LAUNCHING_RETRY_COUNT);
    }
}
