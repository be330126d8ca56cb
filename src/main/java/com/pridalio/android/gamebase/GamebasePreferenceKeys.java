/*
 * Constant keys for values kept through PreferencesUtil; GamebaseLaunching saves and reloads its
 * last notice-check time under one of them.
 */
package com.pridalio.android.gamebase;

/**
 * 저장할 값들을 구분하기 위한 Key 를 가지는 사용하는 클래스
 */
final class GamebasePreferenceKeys {

    public static final String PREFERENCE_NAME = "com.pridalio.gamebase";

    public static final String AUTH_GAMEBASE_TOKEN_KEY = "auth_gamebase_token";

    public static final String AUTH_LAST_LOGGED_IN_PROVIDER_KEY = "auth_last_logged_in_provider";

    public static final String DEVICE_KEY = "device_key";

    public static final String GUEST_UUID_KEY = "guest_uuid";

    /**
     * Holds System.currentTimeMillis() from the last notice popup shown; reads default to 0 when
     * absent.
     */
    public static final String LAUNCHING_LAST_CHECKED_NOTICE_TIME = "launching_last_checked_notice_time";
}
