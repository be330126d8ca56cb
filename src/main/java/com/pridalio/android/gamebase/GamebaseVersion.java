package com.pridalio.android.gamebase;

/**
 * SDK_VERSION is a compile-time constant, so code compiled against it keeps the value inline.
 */
public class GamebaseVersion {
    /**
     * 게임베이스 SDK 버전 정보입니다.
     */
    public static final String SDK_VERSION = "1.11.0";
}
