/*
 * Holds the string values naming permanent and temporary authentication bans.
 */
package com.pridalio.android.gamebase.constant;

public class GamebaseSDKConstants {
    public static final String AUTH_BAN_TYPE_PERMANENT = "PERMANENT";
    public static final String AUTH_BAN_TYPE_TEMPORARY = "TEMPORARY";
}
