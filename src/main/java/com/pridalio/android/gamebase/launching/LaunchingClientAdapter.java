/*
 * Supplies the user id and last notice-check time sent with launching requests.
 */
package com.pridalio.android.gamebase.launching;

public interface LaunchingClientAdapter {

    String getUserId();

    long getLastCheckedNoticeTimeMillis();
}
