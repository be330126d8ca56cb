/*
 * Sends a heartbeat over the websocket every 120000 ms while a user is logged in and the app is in
 * the foreground, and tells observers when the server answers with a banned or invalid member
 * result. The singleton registers itself with the lifecycle tracker when first created; entering
 * the foreground calls start() and entering the background calls stop(). start() does nothing when
 * a schedule already exists or no user is logged in, sends one request at once if the last one is
 * more than 120000 ms old, then schedules a fixed-rate task on GamebaseCore's shared pool. Each
 * response goes through onHeartbeatResponse, which logs it and may post an ObserverData tagged
 * "heartbeat".
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.GamebaseServerError;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.heartbeat.request.HeartbeatRequest;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class GamebaseHeartbeat implements ActivityLifecycleTracker.ActivityLifecycleListener {

    private static final String TAG = GamebaseHeartbeat.class.getSimpleName();
    private static final String DOMAIN = GamebaseHeartbeat.class.getCanonicalName();

    /**
     * Two minutes, used as the first delay, the repeat period and the staleness threshold in
     * isNeedsRequest().
     */
    private static final long HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS = 120000L;

    /**
     * Starts at 0, so the first isNeedsRequest() sees a huge elapsed time and sends at once.
     */
    private long mLastRequestTimeMillis;

    /**
     * Non-null exactly while a schedule is active; isScheduled() reads it and stopSchedule()
     * clears it.
     */
    private ScheduledFuture mScheduledHeartbeat;
    private static class Singleton {
        private static final GamebaseHeartbeat INSTANCE =
            new GamebaseHeartbeat();
    }

    public static GamebaseHeartbeat getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Registration happens on the first getInstance() call, so lifecycle events reach this object
     * only after something has asked for the instance.
     */
    private GamebaseHeartbeat() {
        GamebaseLifecycleTracker.getInstance().registerActivityLifecycleListener(this);
    }


    public void start() {
        Logger.d(TAG, "start()");

        // Guard against double scheduling, e.g. a second foreground event without a background
        // event in between.
        if (isScheduled()) {
            return;
        }
        
        if (!GamebaseAuth.getInstance().isLogin()) {
            Logger.d(TAG, "Login is required.");

            return;
        }

        // Example: backgrounded at T and foregrounded at T+30000 gives elapsed 30000, not above
        // 120000, so no immediate request; the scheduled task first fires 120000 ms after this
        // start.
        if (isNeedsRequest()) {
            requestHeartbeat();
        }

        startSchedule();
    }

    public void stop() {
        Logger.d(TAG, "stop()");

        stopSchedule();
    }

    private void startSchedule() {
        Logger.d(TAG, "startSchedule()");

        // The task waits a full period before its first run; any immediate request is handled in
        // start().
        long startAfter = HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS;
        long period = HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS;

        ScheduledExecutorService es = GamebaseCore.getInstance().getScheduledThreadPool();

        // Per ScheduledExecutorService, an exception escaping run() cancels all later runs of this
        // task.
        mScheduledHeartbeat = es.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                onHeartbeat();
            }
        }, startAfter, period, TimeUnit.MILLISECONDS);
    }

    private void stopSchedule() {
        Logger.d(TAG, "stopSchedule()");

        if (mScheduledHeartbeat != null) {
            // cancel(false) lets a heartbeat already running finish; clearing the field lets a
            // later start() schedule again.
            mScheduledHeartbeat.cancel(false);
            mScheduledHeartbeat = null;
        }
    }

    private boolean isScheduled() {
        return mScheduledHeartbeat != null;
    }

    private void onHeartbeat() {
        Logger.d(TAG, "onHeartbeat()");

        requestHeartbeat();
    }

    private void onHeartbeatResponse(WebSocketResponse response, GamebaseException exception) {
        // A socket error is only logged; observers are not notified.
        if (exception != null) {
            Logger.v(TAG, "Request heartbeat socket error: " + Log.getStackTraceString(exception));
        } else {
            Validate.notNull(response, "response");

            // Success or failure only changes the log text; whether observers hear about it
            // depends solely on the result code below.
            if (response.isSuccess()) {
                Logger.v(TAG, "Request heartbeat successful.");
            } else {
                Logger.v(TAG, "Request heartbeat failed (" + response.getResponseData() + ")");
            }

            if(shouldNotifyHeartbeatChange(response)) {
                // Result code -4010205 maps to observer code 7, the other notifying code to 6
                int changeCode = (response.getResultCode() == GamebaseServerError.LIGHT_HOUSE_BANNED_MEMBER) ?
                        GamebaseError.BANNED_MEMBER :
                        GamebaseError.INVALID_MEMBER;

                ObserverData data = new ObserverData.Builder("heartbeat")
                                        .code(changeCode)
                                        .build();

                GamebaseObserverManager.getInstance().onUpdate(data);
            }
        }
    }

    // Only these server result codes are reported to heartbeat observers
    private boolean shouldNotifyHeartbeatChange(WebSocketResponse response) {
        int resultCode = response.getResultCode();
        return ((resultCode == GamebaseServerError.LIGHT_HOUSE_BANNED_MEMBER) || (resultCode == GamebaseServerError.LIGHT_HOUSE_INVALID_MEMBER));
    }

    /**
     * User id and access token are read at send time, so each heartbeat carries the current login
     * values.
     */
    private void requestHeartbeat() {
        Logger.d(TAG, "requestHeartbeat()");

        WebSocketRequestCallback callback = new WebSocketRequestCallback() {

            @Override
            public void onCompleted(@NonNull WebSocket webSocket,
                                    @Nullable WebSocketResponse response,
                                    @Nullable GamebaseException error) {
                onHeartbeatResponse(response, error);
            }
        };

        String userId = GamebaseAuth.getInstance().getUserId();
        String accessToken = GamebaseAuth.getInstance().getAccessToken();

        GamebaseWebSocket.getInstance().request(new HeartbeatRequest(userId, accessToken), callback);

        // Stamped when the request is handed to the websocket, not when a response arrives, so a
        // failed request still counts as recent for isNeedsRequest().
        mLastRequestTimeMillis = System.currentTimeMillis();
    }

    private boolean isNeedsRequest() {
        long now = System.currentTimeMillis();

        long elapsedTimeMillis = now - mLastRequestTimeMillis;

        return (elapsedTimeMillis > HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS);
    }

    /**
     * Foreground restarts heartbeats, subject to the scheduling and login checks in start().
     */
    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");

        start();
    }

    /**
     * Background cancels the schedule but keeps mLastRequestTimeMillis, which decides whether the
     * next start() sends at once.
     */
    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");

        stop();
    }
}
