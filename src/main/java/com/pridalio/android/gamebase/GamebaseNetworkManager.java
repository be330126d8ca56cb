package com.pridalio.android.gamebase;

import android.content.Context;

import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.NetworkManager.OnChangedStatusListener;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObserverData;

import java.util.HashSet;
import java.util.Set;

/**
 * Wraps NetworkManager and forwards each connection type change to deprecated listeners and to
 * observers as a "network" event.
 */
final class GamebaseNetworkManager {

    /**
     * TAG
     */
    private static final String TAG = GamebaseNetworkManager.class.getSimpleName();

    /**
     * 네트워크 매니저
     */
    private NetworkManager mNetworkManager;

    /**
     * 등록된 네트워크 상태 변경 리스너
     */
    private Set<OnChangedStatusListener> mListeners = new HashSet<OnChangedStatusListener>();

    /**
     * 네트워크 상태 변화시 호출될 리스너
     */
    NetworkManager.OnChangedStatusListener mNetworkChangedListener =  new OnChangedStatusListener() {

        @Override
        public void onChangedStatus(int connectionType) {
            // Delegates to the outer class's private handler.
            GamebaseNetworkManager.this.onChangedStatus(connectionType);
        }
    };


    /**
     * 인스턴스를 얻는다.
     *
     * @return 인스턴스
     */
    public static GamebaseNetworkManager getInstance() { return Singleton.INSTANCE; }


    /**
     * 싱글톤 패턴 구현을 위한 static inner class
     */
    private static class Singleton {

        private static final GamebaseNetworkManager INSTANCE = new GamebaseNetworkManager();
    }


    private GamebaseNetworkManager() {
    }


    public void initialize(Context context) {
        // Must run before isConnected(), getType() or getTypeName(), which use this field
        // directly. Calling it again replaces the manager and re-attaches the listener.
        mNetworkManager = new NetworkManager(context);
        mNetworkManager.setOnChangedNetworkStatusListener(mNetworkChangedListener);
    }

    public boolean isConnected() {
        return mNetworkManager.isConnected();
    }

    public int getType() {
        return mNetworkManager.getType();
    }

    public String getTypeName() {
        return mNetworkManager.getTypeName();
    }


    /**
     * 네트워크 변경 이벤트
     * @param connectionType 변경된 네트워크 타입
     */
    private void onChangedStatus(final int connectionType) {
        Logger.d(TAG, "onChangedStatus(" + connectionType + ")");

        // Connection state is queried again here, not derived from connectionType.
        if (isConnected()) {
            Logger.v(TAG, "Network was connected");
        } else {
            Logger.v(TAG, "Network was disconnected");
        }

        // Deprecated listeners are notified before the observer event is sent.
        notifyListener(connectionType);

        // 네트워크 변경 시 Observer에 알림
        ObserverData observerData = new ObserverData.Builder("network")
                .code(connectionType)
                .message(networkTypeString(connectionType))
                .build();
        GamebaseObserverManager.getInstance().onUpdate(observerData);
    }


    /**
     * 네트워크 타입 문자열 변환
     * @param connectionType 네트워크 타입
     * @return 네트워크 타입 문자열
     */
    private String networkTypeString(final int connectionType) {
        String result;
        // -1 and any unlisted value map to "undefined". For example, 3 becomes "undefined".
        switch (connectionType) {
            case NetworkManager.TYPE_NOT:
                result = "undefined";
                break;
            case NetworkManager.TYPE_MOBILE:
                result = "mobile";
                break;
            case NetworkManager.TYPE_WIFI:
                result = "wifi";
                break;
            case NetworkManager.TYPE_ANY:
                result = "any";
                break;
            default:
                result = "undefined";
                break;

        }
        return result;
    }


    /**
     * 등록된 네트워크 이벤트 처리 리스너로 정보를 전달한다.
     * 이 메소드는 deprecated 되었고, Observer Pattern 기반의 이벤트 전송으로 대체되었다.
     * @param newStatus 변경된 네트워크 타입
     */
    @Deprecated
    private void notifyListener(final int newStatus) {
        Logger.d(TAG, "notifyListener()");

        for (OnChangedStatusListener listener : mListeners) {
            if (listener != null) {
                listener.onChangedStatus(newStatus);
            }
        }
    }


    /**
     * 네트워크 이벤트 처리 리스너를 등록하는 메소드<br/>
     * 이 메소드는 deprecated 되었고, Observer Pattern 기반의 이벤트 전송으로 대체되었다.
     * @param listener 등록할 리스너
     * @return 등록 성공 여부
     */
    @Deprecated
    public boolean registerOnChangedStatusListener(final NetworkManager.OnChangedStatusListener listener) {
        Validate.notNull(listener, "listener");
        // Returns false when the same listener is already registered.
        return mListeners.add(listener);
    }


    /**
     * 네트워크 이벤트 처리 리스너를 해제하는 메소드<br/>
     * 이 메소드는 deprecated 되었고, Observer Pattern 기반의 이벤트 전송으로 대체되었다.
     *
     * @param listener 해제할 리스너
     * @return 해제 성공 여부
     */
    @Deprecated
    public boolean unregisterOnChangedStatusListener(final NetworkManager.OnChangedStatusListener listener) {
        Validate.notNull(listener, "listener");
        return mListeners.remove(listener);
    }
}
