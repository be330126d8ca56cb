/*
 * Wraps a numeric launching status code and its message, with constants for the known codes and
 * two classifiers over them.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

public class LaunchingStatus extends ValueObject {
    public static final int IN_SERVICE = 200;
    public static final int RECOMMEND_UPDATE = 201;
    public static final int IN_SERVICE_BY_QA_WHITE_LIST = 202;
    public static final int REQUIRE_UPDATE = 300;
    public static final int BLOCKED_USER = 301;
    public static final int TERMINATED_SERVICE = 302;
    public static final int INSPECTING_SERVICE = 303;
    public static final int INSPECTING_ALL_SERVICES = 304;

    public static final int INTERNAL_SERVER_ERROR = 500;

    int code;
    String message;

    LaunchingStatus() {}

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Any code from 200 up to 299 counts, so 202 gives true while 300 or 500 give false.
     */
    public boolean isPlayable() {
        return code >= 200 && code < 300;
    }

    /**
     * True only for INSPECTING_SERVICE and INSPECTING_ALL_SERVICES; every other code falls through
     * the switch to false.
     */
    public boolean isInspectingService() {
        boolean result = false;
        switch (code) {
            case INSPECTING_SERVICE:
            case INSPECTING_ALL_SERVICES:
                result = true;
                break;
        }
        return result;
    }
}
