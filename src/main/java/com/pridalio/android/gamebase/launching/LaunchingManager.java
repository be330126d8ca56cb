/*
 * Keeps the latest LaunchingInfo and its fetch time, refreshing it from the server through
 * LaunchingClient when it is missing or older than the expire interval. Once started, a
 * LaunchingScheduler polls the status at a fixed rate and reports back through this class's own
 * onUpdate. When a polled status code differs from the cached one, the full info is fetched again.
 * Only a status-code change seen on that full fetch is passed to the outside listener. The adapter
 * and outside listener should be set before start, since requests read the adapter and a changed
 * status calls the listener.
 */
package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

import java.util.concurrent.ScheduledExecutorService;

public class LaunchingManager implements LaunchingOnUpdateListener {
    private static final String TAG = LaunchingManager.class.getSimpleName();

    /**
     * Client to request launching data from server.
     */
    private final LaunchingClient mClient = new LaunchingClient();

    /**
     * Polling scheduler
     */
    private final LaunchingScheduler mScheduler;

    /**
     * Cached launching data received from server
     */
    private LaunchingInfo mLaunchingInfo;

    /**
     * Cached time of launching data received from server
     * If the data is not updated, it is 0.
     */
    private long mLastUpdateTimeMillis;

    /**
     * Expire time of launching data
     */
    private final long mExpireIntervalTimeMillis;

    /**
     * Outside listener, notified with the new status when a refreshed LaunchingInfo carries a
     * different status code.
     */
    private LaunchingOnUpdateListener mUpdateListener;

    /**
     * The scheduler polls every scheduleDelayTimeMillis and reports to this manager;
     * expireIntervalTimeMillis is the age after which cached info counts as stale.
     */
    public LaunchingManager(@NonNull ScheduledExecutorService scheduledExecutorService, long scheduleDelayTimeMillis, long expireIntervalTimeMillis) {
        mScheduler = new LaunchingScheduler(mClient, scheduledExecutorService, scheduleDelayTimeMillis);
        mScheduler.setOnUpdateListener(this);

        mExpireIntervalTimeMillis = expireIntervalTimeMillis;
    }

    public void setLaunchingClientAdapter(LaunchingClientAdapter adapter) {
        mClient.setAdapter(adapter);
    }

    public void setOnUpdateListener(LaunchingOnUpdateListener listener) {
        mUpdateListener = listener;
    }

    public void start(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "start()");

        // Whether the info came from cache or from the server, and even on error, polling is
        // started once and then the caller is called.
        GamebaseDataCallback<LaunchingInfo> onUpdateLaunchingInfo = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo launchingInfo, GamebaseException error) {
                // Start scheduler
                if (mScheduler.isScheduled() == false) {
                    mScheduler.startSchedule();
                }

                if (callback != null) {
                    callback.onCallback(launchingInfo, error);
                }
            }
        };

        // Fresh cached info is returned at once, without a request.
        if (isNeedsUpdate() == false) {
            onUpdateLaunchingInfo.onCallback(mLaunchingInfo, null);
        } else {
            updateLaunchingInfo(onUpdateLaunchingInfo);
        }
    }

    public void stop() {
        Logger.d(TAG, "stop()");

        // Stop scheduler
        mScheduler.stopSchedule();
    }

    public LaunchingInfo getLaunchingInfo() {
        return mLaunchingInfo;
    }

    public void updateLaunchingInfo(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "updateLaunchingInfo()");

        GamebaseDataCallback<LaunchingInfo> requestCallback = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo launchingInfo, GamebaseException error) {
                // Only an error-free reply replaces the cache; on error the old info and its time
                // are kept.
                if (error == null) {
                    onUpdateLaunchingInfo(launchingInfo);
                }

                if (callback != null) {
                    callback.onCallback(launchingInfo, error);
                }
            }
        };

        mClient.requestGetLaunching(requestCallback);
    }

    public void updateLaunchingStatus(@Nullable final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "updateLaunchingStatus()");

        GamebaseDataCallback<LaunchingStatus> requestCallback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus launchingStatus, GamebaseException error) {
                // An error-free status goes through onUpdate, so it can trigger a full refresh
                // exactly as a scheduled poll does.
                if (error == null) {
                    onUpdate(launchingStatus);
                }

                if (callback != null) {
                    callback.onCallback(launchingStatus, error);
                }
            }
        };

        mClient.requestGetLaunchingStatus(requestCallback);
    }

    /**
     * Check if LaunchingInfo is needs to be updated.
     * This method check if time elapsed from last update time
     * over configured interval.
     */
    public boolean isNeedsUpdate() {
        // Initial launching info or elapsed time from last update
        // time over configured interval, need to update launching info.
        return (mLaunchingInfo == null) ? true : (System.currentTimeMillis() - mLastUpdateTimeMillis) > mExpireIntervalTimeMillis;
    }

    /**
     * Reset last update time to 0 and update is needed after calling this method.
     */
    public void resetLastUpdateTimeToZero() {
        // With cached info present, the elapsed time then equals the whole current epoch time, so
        // isNeedsUpdate returns true for any realistic interval; with no cached info it was
        // already true.
        mLastUpdateTimeMillis = 0;
    }

    /**
     * Called only after a successful full fetch; it stores the info and the time of storing it.
     */
    private void onUpdateLaunchingInfo(@NonNull LaunchingInfo launchingInfo) {
        Logger.d(TAG, "onUpdateLaunchingInfo()");

        // The first info is stored without notifying, since there is no earlier status to compare.
        if (mLaunchingInfo == null) {
            mLaunchingInfo = launchingInfo;
            mLastUpdateTimeMillis = System.currentTimeMillis();
        } else {
            // The old code is read before the cache is replaced. For example, cached code 1 and
            // new code 2 call the listener with the new status, while equal codes notify nothing.
            int oldStatusCode = mLaunchingInfo.getStatus().getCode();
            mLaunchingInfo = launchingInfo;
            mLastUpdateTimeMillis = System.currentTimeMillis();
            LaunchingStatus newStatus = launchingInfo.getStatus();
            if (oldStatusCode != newStatus.getCode()) {
                mUpdateListener.onUpdate(newStatus);
            }
        }
    }

    private void onUpdateLaunchingStatus(@NonNull LaunchingStatus launchingStatus) {
        Logger.d(TAG, "onUpdateLaunchingStatus()");

        // Only reached with cached info, via onUpdate. A poll resets the age of the cache even
        // though the cached info itself is not replaced; only a differing code starts a full
        // refresh.
        int oldStatusCode = mLaunchingInfo.getStatus().getCode();
        mLastUpdateTimeMillis = System.currentTimeMillis();

        // Check if status code is changed.
        if (oldStatusCode != launchingStatus.getCode()) {
            // Request to update launching info from server
            updateLaunchingInfo(null);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        Logger.d(TAG, "finalize()");
    }

    /**
     * Status replies that arrive before any LaunchingInfo is cached are dropped, since there is no
     * code to compare with.
     */
    @Override
    public void onUpdate(LaunchingStatus status) {
        // To ignore status response before receiving launchingInfo
        if (mLaunchingInfo != null) {
            onUpdateLaunchingStatus(status);
        }
    }
}
