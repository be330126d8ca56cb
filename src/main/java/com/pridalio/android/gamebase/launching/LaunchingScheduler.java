/*
 * Polls the launching status at a fixed rate on a supplied executor and forwards each successful
 * reply to one update listener. startSchedule and stopSchedule toggle a single ScheduledFuture,
 * and isScheduled reports whether that future is present, so repeated starts do not stack tasks.
 */
package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class LaunchingScheduler {
    private static final String TAG = LaunchingScheduler.class.getSimpleName();

    /**
     * Client to request launching status from server
     */
    private final LaunchingClient mClient;

    /**
     * Worker to schedule timer
     */
    private final ScheduledExecutorService mScheduledThreadPool;

    /**
     * Future object of scheduled task
     */
    private ScheduledFuture mScheduledLaunching;

    /**
     * Used as both the initial delay and the period between polls, in milliseconds.
     */
    private final long mScheduleDelayTimeMillis;

    /**
     * Event listener to notify LaunchingStatus change event
     */
    private LaunchingOnUpdateListener mUpdateListener;

    /**
     * Polling does not begin until startSchedule is called.
     */
    public LaunchingScheduler(@NonNull LaunchingClient client, @NonNull ScheduledExecutorService scheduledThreadPool, long scheduleDelayTimeMillis) {
        mClient = client;
        mScheduledThreadPool = scheduledThreadPool;
        mScheduleDelayTimeMillis = scheduleDelayTimeMillis;
    }

    public void setOnUpdateListener(LaunchingOnUpdateListener updateListener) {
        mUpdateListener = updateListener;
    }

    public void startSchedule() {
        Logger.d(TAG, "startSchedule()");

        if (isScheduled() == false) {
            // The initial delay equals the period, so the first poll comes one full delay after
            // starting; for example, a delay of 30000 ms polls at 30 s, 60 s and so on.
            mScheduledLaunching = mScheduledThreadPool.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    onScheduled();
                }
            }, mScheduleDelayTimeMillis, mScheduleDelayTimeMillis, TimeUnit.MILLISECONDS);
        }
    }

    public void stopSchedule() {
        Logger.d(TAG, "stopSchedule()");

        if (mScheduledLaunching != null) {
            // Passing false lets a poll that is already running finish; clearing the field lets a
            // later start schedule anew.
            mScheduledLaunching.cancel(false);
            mScheduledLaunching = null;
        }
    }

    public boolean isScheduled() {
        return mScheduledLaunching != null;
    }

    /**
     * Called on each scheduled run to request the launching status.
     */
    private void onScheduled() {
        Logger.d(TAG, "onScheduled()");

        // Failed polls are dropped silently; the next run simply tries again.
        GamebaseDataCallback<LaunchingStatus> requestCallback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus launchingStatus, GamebaseException error) {
                // Check if request has error.
                if (error == null) {
                    onUpdate(launchingStatus);
                }
            }
        };
        mClient.requestGetLaunchingStatus(requestCallback);
    }

    private void onUpdate(LaunchingStatus launchingStatus) {
        // With no listener set, replies are ignored.
        if (mUpdateListener != null) {
            mUpdateListener.onUpdate(launchingStatus);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        Logger.d(TAG, "finalize()");
    }
}
