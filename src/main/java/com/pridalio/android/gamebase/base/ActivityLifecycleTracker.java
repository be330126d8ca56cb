package com.pridalio.android.gamebase.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts activities that are started but not yet stopped, across the whole process, to get one
 * foreground or background state for the app.
 */
public class ActivityLifecycleTracker {
    private static final String TAG = ActivityLifecycleTracker.class.getSimpleName();

    private static AtomicBoolean sTracking = new AtomicBoolean(false);
    private static AtomicInteger sForegroundActivityCount = new AtomicInteger(0);

    private static ActivityLifecycleListener sListener = null;

    /**
     * Initialize the ActivityLifecycleTracker which tracks the Activity state of the application.
     *
     * @param application An application which can be retrieved by the
     * {@link android.app.Activity#getApplication()}
     */
    public static void startTracking(Application application) {
        // Only the first caller gets past this and registers the callbacks. Later calls return
        // without registering, even with another Application, so each start and stop is counted
        // once.
        if (!sTracking.compareAndSet(false, true)) {
            Logger.d(TAG, "Tracking is already in progress.");
            return;
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Logger.d(TAG, "onActivityCreated: " + activity.toString());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.d(TAG, "onActivityStarted: " + activity.toString());

                // getAndIncrement returns the count before adding one, so only the change from 0
                // to 1 fires onEnterForeground. Starting B while A is still started goes from 1 to
                // 2 with no event.
                if (sForegroundActivityCount.getAndIncrement() == 0) {
                    Logger.d(TAG, "onEnterForeground");

                    // Changes that happen before a listener is set are not replayed to it later.
                    if (sListener != null) {
                        sListener.onEnterForeground();
                    }
                }

                Logger.d(TAG, "Activity count: " + sForegroundActivityCount.get());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.d(TAG, "onActivityResumed: " + activity.toString());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.d(TAG, "onActivityPaused: " + activity.toString());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.d(TAG, "onActivityStopped: " + activity.toString());

                // A stop while another activity is still started, for example 2 to 1, fires
                // nothing. Only reaching 0 reports background.
                int activityCount = sForegroundActivityCount.decrementAndGet();
                if (activityCount <= 0) {
                    // Resetting to 0 keeps a stop without a matching start (-1) from leaving the
                    // count negative, so the next start still sees 0 and reports foreground.
                    sForegroundActivityCount.set(0);

                    Log.d(TAG, "onEnterBackground");
                    if (sListener != null) {
                        sListener.onEnterBackground();
                    }
                }

                Logger.d(TAG, "Activity count: " + sForegroundActivityCount.get());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Logger.d(TAG, "onActivitySaveInstanceState: " + activity.toString());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.d(TAG, "onActivityDestroyed: " + activity.toString());
            }
        });
    }

    /**
     * Set an callback to listen for state of app changed in foreground or background.
     *
     * @param listener Listener to be set
     */
    public static void setActivityLifecycleListener(ActivityLifecycleListener listener) {
        // Only one listener is kept, and a new one replaces the old. Passing null stops
        // notifications.
        sListener = listener;
    }

    /**
     * Returns to check whether current state of the app is in background.
     *
     * @return True if current state of the app is in background.
     */
    public static boolean isBackground() {
        // Before startTracking the count stays 0, so the app reads as background.
        return sForegroundActivityCount.get() <= 0;
    }

    /**
     * Returns to check whether current state of the app is in foreground.
     *
     * @return True if current state of the app is in foreground.
     */
    public static boolean isForeground() {
        return sForegroundActivityCount.get() > 0;
    }

    /**
     * Interface definition for a callback to be invoked when state of the app is changed in
     * foreground or background.
     */
    public interface ActivityLifecycleListener {
        /**
         * Called when state of the app is changed in foreground.
         */
        void onEnterForeground();

        /**
         * Called when state of the app is changed in background.
         */
        void onEnterBackground();
    }
}
