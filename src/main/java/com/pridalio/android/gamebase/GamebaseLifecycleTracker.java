package com.pridalio.android.gamebase;

import android.app.Application;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.ActivityLifecycleTracker.ActivityLifecycleListener;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Activity 라이프사이클의 포그라운드/백그라운드 전환을 등록된 리스너에 전달하는 클래스<br/>
 */
final class GamebaseLifecycleTracker implements ActivityLifecycleListener {

    /**
     * GamebaseLifecycle 클래스를 식별하기 위한 TAG
     */
    private static final String TAG = GamebaseLifecycleTracker.class.getSimpleName();

    /**
     * 라이프사이클 이벤트를 전달받을 리스너
     */
    private final Set<ActivityLifecycleListener> mListeners = new HashSet<ActivityLifecycleListener>();

    /**
     * 인스턴스를 얻는다.
     *
     * @return 인스턴스
     */
    public static GamebaseLifecycleTracker getInstance() {
        // Holder-class idiom: the instance is created lazily and thread-safely on first access.
        return Singleton.INSTANCE;
    }

    /**
     * 싱글톤 패턴 구현을 위한 static inner 클래스
     */
    private static class Singleton {

        private static final GamebaseLifecycleTracker INSTANCE = new GamebaseLifecycleTracker();
    }

    private GamebaseLifecycleTracker() {
    }

    /**
     * 라이프 사이클 이벤트 구독을 시작한다.
     */
    public void startTracking(Application application) {
        Logger.d(TAG, "startTracking()");
        // Tracking starts before this instance is set as the lifecycle listener.
        ActivityLifecycleTracker.startTracking(application);
        ActivityLifecycleTracker.setActivityLifecycleListener(this);
    }

    /**
     * 라이프사이클 이벤트를 전달받을 리스너를 등록한다.
     *
     * @param listener 라이프사이클 이벤트를 전달받을 리스너
     * @return 등록 여부, 중복인 경우 false
     */
    public boolean registerActivityLifecycleListener(final @NonNull ActivityLifecycleListener listener) {
        Validate.notNull(listener, "listener");
        // Returns false when the listener is already registered, so nothing is registered twice.
        return mListeners.add(listener);
    }

    /**
     * 등록된 라이프사이클 리스너를 해제한다.
     *
     * @param listener 해제할 리스너
     * @return 해제 성공여부
     */
    public boolean unregisterActivityLifecycleListener(final @NonNull ActivityLifecycleListener listener) {
        Validate.notNull(listener, "listener");
        return mListeners.remove(listener);
    }

    /**
     * 포그라운드 진입하는 시점을 전달받는다.
     */
    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");
        // Fans each transition out to every registered listener. The iteration order of the set is
        // undefined.
        for (ActivityLifecycleListener listener : mListeners) {
            if (listener != null) {
                listener.onEnterForeground();
            }
        }
    }

    /**
     * 백그라운드 진입하는 시점을 전달받는다.
     */
    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");
        for (ActivityLifecycleListener listener : mListeners) {
            if (listener != null) {
                listener.onEnterBackground();
            }
        }
    }
}
