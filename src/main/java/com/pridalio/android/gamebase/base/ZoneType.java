/*
 * Names the three zone strings and checks a value against them. isValid finds the value among the
 * public String constants by reflection and is case-sensitive. isAlpha, isBeta and isReal ignore
 * case and throw NullPointerException on null.
 */
package com.pridalio.android.gamebase.base;

/**
 * 존 타입 상수와 타입 검사 함수.
 */
public final class ZoneType {
    public static final String ALPHA = "alpha";
    public static final String BETA = "beta";
    public static final String REAL = "real";

    public static boolean isValid(String zoneType) {
        return Utility.containsStringInClass(ZoneType.class.getName(), zoneType);
    }

    public static boolean isAlpha(String zoneType) {
        return zoneType.equalsIgnoreCase(ALPHA);
    }

    public static boolean isBeta(String zoneType) {
        return zoneType.equalsIgnoreCase(BETA);
    }

    public static boolean isReal(String zoneType) {
        return zoneType.equalsIgnoreCase(REAL);
    }
}
