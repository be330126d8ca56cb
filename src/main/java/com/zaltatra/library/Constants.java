/*
 * Holds the values shared by the Unity bridge: the separator and chunk size, the target Unity
 * object and method, callback names and response codes.
 */
package com.zaltatra.library;

/**
 * 상수 정보를 담고 있는다.
 */
public abstract class Constants {
    public static final int MAX_CONTENT_SIZE = 100;
    /**
     * Separates the entries in permission lists and the fields of messages sent to Unity.
     */
    public static final String SPLIT_PREFIX = ":";
    /**
     * Messages longer than this are sent to Unity in pieces of this many characters.
     */
    public static final int LIMIT_PARAM_LENGTH = 1024;
    public static final String UNITY_OBJECT = "ZaltaTraPlugin";
    public static final String UNITY_EVENT_METHOD = "OnEvent";

    /*
        Unity Callback Delegate Name
     */
    public enum Callback {
        onGrantPermissions,
        onGrantPermissionsFail
    }

    public static class ResponseCode {
        public static final int SUCCESS = 0;
        public static final int USER_CANCELD = 1;
        public static final int ILLEGAL_ARGUMENT_EXCEPTION = -1000;
        public static final int JSON_PARSE_EXCEPTION = -1001;
        public static final int NULL_REFERENCE_EXCEPTION = -1002;

    }
}
