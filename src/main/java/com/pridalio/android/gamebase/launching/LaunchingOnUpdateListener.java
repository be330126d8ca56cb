/*
 * Receives a launching status; used for both poll results and outside change notices.
 */
package com.pridalio.android.gamebase.launching;

import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

public interface LaunchingOnUpdateListener {
    void onUpdate(LaunchingStatus launchingStatus);
}
