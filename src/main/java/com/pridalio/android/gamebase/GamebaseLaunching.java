package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.LaunchingClientAdapter;
import com.pridalio.android.gamebase.launching.LaunchingManager;
import com.pridalio.android.gamebase.launching.LaunchingOnUpdateListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;
import com.pridalio.android.gamebase.launching.ui.NoticePopup;
import com.pridalio.android.gamebase.observer.ObserverData;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 런칭 기능을 관리하는 내부 클래스<br/>
 * 내부적으로 {@link LaunchingManager}를 사용하여 런칭 시나리오를 처리한다.
 */
final class GamebaseLaunching implements LaunchingClientAdapter, LaunchingOnUpdateListener,
        ActivityLifecycleTracker.ActivityLifecycleListener {

    /**
     * GamebaseLaunching 클래스를 식별하기 위한 TAG
     */
    private static final String TAG = GamebaseLaunching.class.getSimpleName();

    /**
     * 런칭 정보 서버 재요청 시간
     * 이 시간 안에 다시 조회하면 이전에 조회한 결과를 반환한다.
     */
    private static final long LAUNCHING_EXPIRE_INTERVAL_IN_MILLISECONDS = 30000L;

    /**
     * Launching 기능 스캐쥴링 주기
     */
    private static final long LAUNCHING_SCHEDULE_DELAY_IN_MILLISECONDS = 120000L;

    /**
     * Activity
     */
    private WeakReference<Activity> mWeakActivity;

    /**
     * 런칭 정보 클라이언트
     */
    private LaunchingManager mLaunchingManager;

    /**
     * 런칭 정보 업데이트 시 사용할 리스너
     */
    private final Set<LaunchingOnUpdateListener> mListeners = new HashSet<LaunchingOnUpdateListener>();

    /**
     * 런칭 상태에 따라 띄워지는 상태 팝업
     */
    private final LaunchingStatusPopup mLaunchingStatusPopup = new LaunchingStatusPopup();

    /**
     * 공지 팝업
     */
    private final NoticePopup mNoticePopup = new NoticePopup();

    /**
     * 마지막으로 공지사항을 확인한 시간
     */
    private long mLastCheckedNoticeTimeMillis;

    /**
     * 런칭 상태 팝업을 노출할지 여부
     */
    private boolean mEnableLaunchingStatusPopup;

    /**
     * 인스턴스를 얻는다.
     *
     * @return 인스턴스
     */
    public static GamebaseLaunching getInstance() {
        // Holder-class idiom: the instance is created on the first getInstance() call, and JVM
        // class initialization makes that creation thread-safe.
        return Singleton.INSTANCE;
    }

    /**
     * 싱글톤 패턴 구현을 위한 static inner 클래스
     */
    private static class Singleton {

        /**
         * 싱글톤 인스턴스
         */
        private static final GamebaseLaunching INSTANCE = new GamebaseLaunching();
    }

    private GamebaseLaunching() {
        // Reads the persisted notice time so it survives process restarts. It is 0 when nothing
        // has been saved yet.
        mLastCheckedNoticeTimeMillis = loadLastCheckedNoticeTime();
    }

    /**
     * 외부에서 사용할 수 있도록 런칭 정보 요청 클라이언트와 리스너를 초기화한다.
     *
     * @param enableLaunchingStatusPopup 유효한 게임 상태가 아닌 경우, 상태 팝업을 보여줄지 여부
     */
    void initialize(boolean enableLaunchingStatusPopup) {
        Logger.d(TAG, "initialize()");

        // Stops the previous manager's scheduled work before it is replaced, so a second
        // initialize() does not leave two managers polling.
        if (mLaunchingManager != null) {
            mLaunchingManager.stop();
        }

        // The manager polls every 120000 ms (2 minutes). A status request within 30000 ms (30
        // seconds) of the last update reuses the cached result.
        mLaunchingManager = new LaunchingManager(GamebaseCore.getInstance().getScheduledThreadPool(),
                LAUNCHING_SCHEDULE_DELAY_IN_MILLISECONDS, LAUNCHING_EXPIRE_INTERVAL_IN_MILLISECONDS);
        mLaunchingManager.setLaunchingClientAdapter(this);
        mLaunchingManager.setOnUpdateListener(this);

        // Read when a status popup is about to show, so a changed value applies to every later
        // popup, including re-shown ones.
        mEnableLaunchingStatusPopup = enableLaunchingStatusPopup;
    }

    /**
     * 런칭 정보를 조회한 뒤 공지 팝업과 런칭 상태 팝업을 차례로 띄운다.
     *
     * @param activity 액티비티
     * @param callback 콜백
     */
    void startLaunching(@NonNull final Activity activity,
            @Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "startLaunching()");
        mWeakActivity = new WeakReference<>(activity);

        final GamebaseDataCallback<LaunchingInfo> launchingCallback = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(final LaunchingInfo launchingInfo, final GamebaseException error) {
                // 런칭 정보를 가져오는 과정에서 오류가 발생한 경우
                if (error != null) {
                    // On a fetch error, only the callback runs. No popups are shown and no
                    // lifecycle listener is registered.
                    if (callback != null) {
                        callback.onCallback(launchingInfo, error);
                    }
                    return;
                }

                // Registration happens only after a successful fetch. The set ignores the same
                // singleton on repeated startLaunching() calls.
                GamebaseLifecycleTracker.getInstance().registerActivityLifecycleListener(
                        GamebaseLaunching.this);

                // isSandbox() reads the manager's cached info, not the launchingInfo argument, and
                // throws if that cache is null.
                if (isSandbox()) {
                    SimpleToast.showToast(activity, "Sandbox environment...",
                            Toast.LENGTH_SHORT);
                }

                // Order is notice popup, then status popup, then callback. The callback fires as
                // soon as the notice closes, because the status popup gets a null close listener.
                final NoticePopup.OnCloseListener noticePopupOnClose = new NoticePopup.OnCloseListener() {
                    @Override
                    public void onClose() {
                        showLaunchingStatusPopup(activity, launchingInfo, null);

                        if (callback != null) {
                            callback.onCallback(launchingInfo, null);
                        }
                    }
                };

                // When there is no notice, this closes immediately, so the status popup and
                // callback still run.
                showNotice(activity, launchingInfo, noticePopupOnClose);
            }
        };

        mLaunchingManager.start(launchingCallback);
    }

    /**
     * 서버로부터 런칭 상태를 조회한다.
     * 요청 시간이 설정된 시간만큼 지나지 않은 경우, 서버에 요청하지 않고 이전에 조회한 값을 반환한다.
     *
     * @param callback 콜백
     */
    void requestGetLaunchingStatusIfNeedUpdate(@Nullable final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "requestGetLaunchingStatusIfNeedUpdate()");
        // Within 30 seconds of the last update, the cached status is returned without a server
        // call. It can be null if nothing is cached.
        if (!mLaunchingManager.isNeedsUpdate()) {
            // 설정한 시간을 지나지 않은 이유로 업데이트가 되지 않는 경우
            if (callback != null) {
                callback.onCallback(getLaunchingStatus(), null);
            }
            return;
        }
        mLaunchingManager.updateLaunchingStatus(callback);
    }

    /**
     * 런칭 상태가 업데이트된 경우 호출되는 메소드
     * 등록된 리스너와 Observer에 상태 변경을 전달한다.
     */
    private void onChangedLaunchingStatus(LaunchingStatus status) {
        Logger.d(TAG, "onChangedLaunchingStatus()");

        // Deprecated listeners are notified before observers get the "launching" event.
        notifyToStatusChanged(status);

        // 런칭 상태 변경 이벤트 전송
        ObserverData observerData = new ObserverData.Builder("launching")
                .code(status.getCode())
                .message(status.getMessage())
                .build();
        GamebaseObserverManager.getInstance().onUpdate(observerData);
    }

    /**
     * 런칭 상태 변경 리스너를 등록한다.
     * 이 메소드는 deprecated 되었고, Observer Pattern 기반의 이벤트 전송으로 대체되었다.
     */
    @Deprecated
    boolean registerOnUpdateStatusListener(final @NonNull LaunchingOnUpdateListener listener) {
        Validate.notNull(listener, "listener");
        // Returns false when the same listener is already registered.
        return mListeners.add(listener);
    }

    /**
     * 등록된 런칭 상태 변경 리스너 해제한다
     * 이 메소드는 deprecated 되었고, Observer Pattern 기반의 이벤트 전송으로 대체되었다.
     */
    @Deprecated
    boolean unregisterOnUpdateStatusListener(final @NonNull LaunchingOnUpdateListener listener) {
        Validate.notNull(listener, "listener");
        return mListeners.remove(listener);
    }

    /**
     * 등록된 런칭 상태 변경 리스너로 상태 변경 정보를 전달한다.
     * 이 메소드는 deprecated 되었고, Observer Pattern 기반의 이벤트 전송으로 대체되었다.
     *
     * @param status 런칭 상태
     */
    @Deprecated
    private void notifyToStatusChanged(final @NonNull LaunchingStatus status) {
        Logger.d(TAG, "notifyListener()");
        Validate.notNull(status, "status");

        for (LaunchingOnUpdateListener listener : mListeners) {
            if (listener != null) {
                listener.onUpdate(status);
            }
        }
    }

    /**
     * 런칭 팝업을 보여준다.
     *
     * @param activity         Activity context
     * @param launchingInfo    런칭 정보
     * @param onCloseListener 팝업이 닫힌 후 호출될 리스너
     */
    private void showLaunchingStatusPopup(@NonNull final Activity activity,
            @NonNull final LaunchingInfo launchingInfo,
            @Nullable final LaunchingStatusPopup.OnCloseListener onCloseListener) {
        Logger.d(TAG, "showLaunchingStatusPopup()");

        // When popups are disabled, the close listener still runs right away, so callers follow
        // the same path either way.
        if (!mEnableLaunchingStatusPopup) {
            if (onCloseListener != null) {
                onCloseListener.onClose();
            }
            return;
        }

        mLaunchingStatusPopup.show(activity, launchingInfo, new LaunchingStatusPopup.OnCloseListener() {
            @Override
            public void onClose() {
                Logger.v(TAG, "Launching status popup closed.");

                // popup 종료 후 최신 launchingInfo를 가져와 launchingStatus 를 검증한다.
                final LaunchingInfo newLaunchingInfo = mLaunchingManager.getLaunchingInfo();
                final LaunchingStatus launchingStatus = newLaunchingInfo.getStatus();

                // launchingStatus 가 플레이 가능한 상태가 아닌 경우
                if (launchingStatus.isPlayable() == false) {
                    // 현재 작업이 끝난 뒤 상태 팝업을 다시 띄운다.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            showLaunchingStatusPopup(activity, newLaunchingInfo,
                                    null);
                        }
                    });
                }

                // Runs even when the popup is about to be re-shown, so the caller is not blocked
                // by an unplayable status.
                if (onCloseListener != null) {
                    onCloseListener.onClose();
                }
            }
        });
    }

    /**
     * 공지 팝업을 띄운다.
     *
     * @param activity         Activity context
     * @param launchingInfo    런칭 정보
     * @param onCloseListener 팝업이 닫힌 후 호출될 리스너
     */
    private void showNotice(@NonNull final Activity activity, @NonNull final LaunchingInfo launchingInfo,
            @Nullable final NoticePopup.OnCloseListener onCloseListener) {
        if (!launchingInfo.hasNoticeInfo()) {
            // 공지 정보가 없는 경우
            if (onCloseListener != null) {
                onCloseListener.onClose();
            }
            return;
        }

        // Records the time the notice is shown, not when it is closed, and persists it before the
        // popup opens.
        setLastCheckedNoticeTime(System.currentTimeMillis());

        mNoticePopup.show(activity, launchingInfo.getNoticeInfo(), onCloseListener);
    }

    /**
     * 마지막으로 공지사항을 확인한 시간을 설정한다.
     *
     * @param lastCheckedTimeMillis 마지막 시간
     */
    private void setLastCheckedNoticeTime(long lastCheckedTimeMillis) {
        // Keeps the in-memory value and the stored preference in step. The manager reads the
        // in-memory one.
        mLastCheckedNoticeTimeMillis = lastCheckedTimeMillis;
        saveLastCheckedNoticeTime(lastCheckedTimeMillis);
    }

    /**
     * 마지막으로 공지사항을 확인한 시간을 저장한다.
     *
     * @param lastCheckedTimeMillis 마지막으로 공지사항을 확인한 시간
     */
    private void saveLastCheckedNoticeTime(long lastCheckedTimeMillis) {
        PreferencesUtil.putLong(GamebasePreferenceKeys.LAUNCHING_LAST_CHECKED_NOTICE_TIME,
                lastCheckedTimeMillis);
    }

    /**
     * 마지막으로 공지사항을 확인한 시간을 로딩한다.
     *
     * @return 마지막 확인 시간
     */
    private long loadLastCheckedNoticeTime() {
        return PreferencesUtil.getLong(GamebasePreferenceKeys.LAUNCHING_LAST_CHECKED_NOTICE_TIME, 0L);
    }

    /**
     * 상태 팝업과 공지 팝업에 Activity 결과를 전달한다.
     *
     * @param requestCode 요청코드
     * @param resultCode 결과값
     * @param data data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both popups receive every result.
        mLaunchingStatusPopup.onActivityResult(requestCode, resultCode, data);
        mNoticePopup.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 마지막 업데이트 시간을 0으로 초기화한다.
     * 다음 업데이트 요청을 하면 무조건 update를 실행한다.
     */
    public void resetLastUpdateTimeToZero() {
        // Does nothing before initialize().
        if (mLaunchingManager != null) {
            mLaunchingManager.resetLastUpdateTimeToZero();
        }
    }

    /**
     * 캐시된 런칭 정보를 반환한다.
     *
     * @return 런칭 정보
     */
    LaunchingInfo getLaunchingInfo() {
        LaunchingInfo launchingInfo = null;

        // Before initialize(), this returns null and logs which setup step is missing: only this
        // class, or the whole SDK.
        if (mLaunchingManager == null) {
            String errorLog;
            if (GamebaseCore.getInstance().isInitialized()) {
                errorLog = "The GamebaseLaunching must be initialized before calling getLaunchingInfo";
            } else {
                errorLog = "The Gamebase SDK must be initialized before calling getLaunchingInfo";
            }
            Logger.e(TAG, errorLog);
        } else {
            launchingInfo = mLaunchingManager.getLaunchingInfo();
        }
        return launchingInfo;
    }

    /**
     * 캐시된 런칭 정보에서 상태 객체를 반환한다.
     *
     * @return 런칭 정보의 상태값, 없는 경우 null
     */
    LaunchingStatus getLaunchingStatus() {
        LaunchingInfo launchingInfo = getLaunchingInfo();
        return launchingInfo != null ? launchingInfo.getStatus() : null;
    }

    /**
     * 캐시된 런칭 정보에서 상태 코드를 반환한다.
     *
     * @return 런칭 정보의 상태값 코드, 없는 경우 0
     */
    int getLaunchingStatusCode() {
        LaunchingStatus status = getLaunchingStatus();
        // Returns 0 when no launching info is cached.
        return status != null ? status.getCode() : 0;
    }

    /**
     * 현재 런칭 중인 환경이 Sandbox 인지 여부를 반환한다.
     *
     * @return 샌드박스인 경우 true, 아닌 경우 false
     */
    boolean isSandbox() {
        LaunchingInfo launchingInfo = getLaunchingInfo();

        // Unlike the other getters here, this throws instead of returning null when no info is
        // cached.
        if (launchingInfo == null) {
            throw new IllegalStateException("Gamebase is not initialized yet."
                    + " Please initialize the gamebase first and call this method.");
        }

        String appTypeCode = launchingInfo.getAppTypeCode();

        // Case-insensitive match. A null app type code yields false.
        return LaunchingInfo.APP_TYPE_CODE_SANDBOX.equalsIgnoreCase(appTypeCode);
    }

    /**
     * IDP 에 접속하기 위한 정보 반환
     *
     * @return IDP 정보
     */
    Map<String, Object> getIdpInfo() {
        LaunchingInfo launchingInfo = getLaunchingInfo();
        // Null before initialize() or when no info is cached.
        return (launchingInfo != null) ? launchingInfo.getIdpInfo() : null;
    }

    /**
     * 특정 IDP에 접속하기 위한 정보를 반환한다.
     *
     * @param providerName 특정 IDP 이름
     * @return 특정 IDP 정보
     */
    Object getIdpInfo(String providerName) {
        LaunchingInfo launchingInfo = getLaunchingInfo();
        return (launchingInfo != null) ? launchingInfo.getIdpInfo(providerName) : null;
    }

    /**
     * Toast 상품 관리자에 등록된 상품의 appKey를 얻는다.
     *
     * @param tcProductType TC상품 타입
     * @return appKey
     */
    String getAppKey(@NonNull String tcProductType) {
        LaunchingInfo launchingInfo = getLaunchingInfo();
        return (launchingInfo != null) ? launchingInfo.getAppKey(tcProductType) : null;
    }

    @Override
    public String getUserId() {
        return GamebaseAuth.getInstance().getUserId();
    }

    @Override
    public long getLastCheckedNoticeTimeMillis() {
        // Supplied to the manager through LaunchingClientAdapter.
        return mLastCheckedNoticeTimeMillis;
    }

    /**
     * 런칭 상태 업데이트시 호출할 콜백리스너 <br/>
     * 캐시된 런칭 정보가 변경되거나 (새로받거나), 상태가 변경된 경우 호출된다.
     */
    @Override
    public void onUpdate(final LaunchingStatus status) {
        onChangedLaunchingStatus(status);
    }

    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");
        // Resumes polling on return to the foreground. No callback is passed, so results arrive
        // only through onUpdate.
        mLaunchingManager.start(null);
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");
        // Stops polling while the app is in the background.
        mLaunchingManager.stop();
    }
}
