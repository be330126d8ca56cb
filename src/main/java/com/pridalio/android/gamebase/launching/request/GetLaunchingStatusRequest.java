/*
 * Builds the status-only launching request under the getLaunchingStatus API id, passing a retry
 * count of 0 to the shared request constructor.
 */
package com.pridalio.android.gamebase.launching.request;

public class GetLaunchingStatusRequest extends LaunchingRequest {

    public static final String GET_LAUNCHING_STATUS_API_ID = "getLaunchingStatus";
    private static final int GET_LAUNCHING_STATUS_RETRY_COUNT = 0;

    public GetLaunchingStatusRequest(String userId, long lastCheckedNoticeTime) {
        super(GET_LAUNCHING_STATUS_API_ID, userId, lastCheckedNoticeTime, GET_LAUNCHING_STATUS_RETRY_COUNT);
    }
}
