package com.pridalio.android.gamebase.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Broadcast receiver that reports network type changes to one listener. Static helpers query the
 * system directly; instance methods do the same through the context given to the constructor.
 */
public class NetworkManager extends BroadcastReceiver {
    private static final String TAG = NetworkManager.class.getSimpleName();

    private final Context mContext;
    private OnChangedStatusListener mListener;
    /**
     * Null until the first broadcast, so the first one always reaches the listener, whatever the
     * type.
     */
    private Integer mLastNetworkType;


    /**
     * This class's own values, not ConnectivityManager types. Anything other than mobile or Wi-Fi,
     * such as ethernet, is TYPE_ANY.
     */
    public static final int TYPE_NOT = -1;
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_ANY = 2;

    /**
     * 주어진 context 객체를 이용해 Network Manager를 생성한다.
     *
     * @param context {@link Context}
     */
    public NetworkManager(@NonNull final Context context) {
        // Listen network status from system
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Each instance registers itself for CONNECTIVITY_ACTION when built. Two managers on one
        // context therefore both receive every broadcast.
        context.registerReceiver(this, intentFilter);

        mContext = context;
    }

    /**
     * 주어진 context 객체를 이용해 네트워크 정보를 추출한다.
     *
     * @param context {@link Context}
     * @return {@link android.net.NetworkInfo}
     */
    private static @Nullable
    NetworkInfo getActiveNetworkInfo(@NonNull final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or there is no active network. The callers below treat
        // null as unavailable, not connected, TYPE_NOT or a null name.
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    /**
     * 주어진 context 객체를 이용해 현재 시스템에서 network 정보를 얻을 수 있는지를 판별한다.
     *
     * @param context {@link Context}
     * @return 현재 시스템에서 network 정보를 얻을 수 있는 상태이면 true, 그렇지 않으면 false
     */
    public static boolean isAvailable(@NonNull final Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * 주어진 context 객체를 이용해 현재 시스템에서 network에 연결되어 있는지를 판별한다.
     *
     * @param context {@link Context}
     * @return 현재 시스템이 network에 연결 되어있는 상태면 true, 그렇지 않으면 false
     */
    public static boolean isConnected(@NonNull final Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 주어진 context 객체를 이용해 현재 시스템에서 network가 이미 연결되어 있거나 또는 연결하려는 중인지를 판별한다.
     *
     * @param context {@link Context}
     * @return 현재 시스템이 network에 연결하려는 중이거나 이미 연결되어 있으면 true, 그렇지 않으면 false
     */
    public static boolean isActiveConnectedOrConnecting(@NonNull final Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * 주어진 context 객체를 이용해 연결되어 있는 network가 어떤 타입인지를 판별한다.
     *
     * @param context {@link Context}
     * @return {@link #TYPE_NOT}, {@link #TYPE_MOBILE}, {@link #TYPE_WIFI} 또는 {@link #TYPE_ANY}
     */
    public static int getType(@NonNull final Context context) {
        // A network gets a type even when it is not connected, so TYPE_MOBILE does not mean
        // traffic can flow. Only a missing active network yields TYPE_NOT.
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        int type = TYPE_NOT;
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                type = TYPE_MOBILE;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                type = TYPE_WIFI;
            } else {
                type = TYPE_ANY;
            }
        }
        return type;
    }

    /**
     * 주어진 context 객체를 이용해 연결되어 있는 network가 어떤 타입인지를 문자열로 반환한다.
     *
     * @param context {@link Context}
     * @return 연결된 network를 나타내는 문자열
     */
    public static @Nullable
    String getTypeName(@NonNull final Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo == null ? null : networkInfo.getTypeName();
    }

    /**
     * 생성된 network manager를 이용해 현재 시스템에서 network 정보를 얻을 수 있는지를 판별한다.
     *
     * @return 현재 시스템에서 network 정보를 얻을 수 있는 상태이면 true, 그렇지 않으면 false
     */
    public boolean isAvailable() {
        return isAvailable(mContext);
    }

    /**
     * 생성된 network manager를 이용해 현재 시스템에서 network에 연결되어 있는지를 판별한다.
     *
     * @return 현재 시스템이 network에 연결 되어있는 상태면 true, 그렇지 않으면 false
     */
    public boolean isConnected() {
        return isConnected(mContext);
    }

    /**
     * 생성된 network manager를 이용해 현재 시스템에서 network가 이미 연결되어 있거나 또는 연결하려는 중인지를 판별한다.
     *
     * @return 현재 시스템이 network에 연결하려는 중이거나 이미 연결되어 있으면 true, 그렇지 않으면 false
     */
    public boolean isActiveConnectedOrConnecting() {
        return isActiveConnectedOrConnecting(mContext);
    }

    /**
     * 생성환 network manager를 이용해 연결되어 있는 network가 어떤 타입인지를 판별한다.
     *
     * @return {@link #TYPE_NOT}, {@link #TYPE_MOBILE}, {@link #TYPE_WIFI} 또는 {@link #TYPE_ANY}
     */
    public int getType() {
        return getType(mContext);
    }

    /**
     * 생성된 network manager를 이용해 연결되어 있는 network가 어떤 타입인지를 문자열로 반환한다.
     *
     * @return 연결된 network를 나타내는 문자열
     */
    public String getTypeName() {
        return getTypeName(mContext);
    }

    /**
     * Callback The Interface Network status changed
     */
    public interface OnChangedStatusListener {
        /**
         * Is called when the network status changed
         *
         * @param status {@link #TYPE_NOT}, {@link #TYPE_MOBILE}, {@link #TYPE_WIFI} or {@link #TYPE_ANY}
         */
        void onChangedStatus(int status);
    }

    /**
     * Holds one listener. A new call replaces it, and null stops notifications.
     */
    public void setOnChangedNetworkStatusListener(@Nullable final OnChangedStatusListener listener) {
        mListener = listener;
    }

    /**
     * 리스너에 네트워크 상태가 변경되었음을 알린다.
     *
     * @param status 변경 된 네트워크 상태 ({@link #TYPE_NOT}, {@link #TYPE_MOBILE}, {@link #TYPE_WIFI} 또는
     *               {@link #TYPE_ANY})
     */
    private void onChangedNetworkStatus(final int status) {
        if (mListener != null) {
            mListener.onChangedStatus(status);
        }
    }

    @Override
    public void onReceive(@NonNull final Context context, @NonNull final Intent intent) {
        debugIntent(intent);

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // The type is re-read from the system through mContext rather than taken from the
            // intent extras.
            int newNetworkType = getType();
            // 직전 수신된 네트워크 상태와 같으면 변경되지 않은 것이다.
            if (mLastNetworkType != null && mLastNetworkType == newNetworkType) {
                // Only a change of type is reported. Moving from one Wi-Fi network to another,
                // both TYPE_WIFI, is dropped here. The Integer is unboxed for the comparison after
                // the null check.
                Logger.d(TAG, "It is the same network type"
                        + "as the last received network type (" + mLastNetworkType + ").");
                return;
            }

            // 변경 된 네트워크 상태를 저장한다.
            mLastNetworkType = newNetworkType;
            // 변경 된 네트워크 상태를 콜백 함수를 이용해 전달
            onChangedNetworkStatus(newNetworkType);
        }
    }

    /**
     * 주어진 {@link Intent} 객체의 정보를 VERBOSE 레벨로 로깅한다.
     *
     * @param intent VERBOSE 레벨로 로깅하는 {@link Intent}
     */
    private void debugIntent(final Intent intent) {
        // Built on every broadcast before the action is checked. Every extra is printed through
        // its toString.
        StringBuilder ib = new StringBuilder();
        ib.append("=================== Network Receiver Intent Info ===================").append('\n');
        ib.append("action: ").append(intent.getAction()).append('\n');
        ib.append("component: ").append(intent.getComponent()).append('\n');

        Bundle extras = intent.getExtras();
        if (extras != null) {
            ib.append("extras: ").append('\n');
            for (String key : extras.keySet()) {
                ib.append("- ").append(key).append(": ").append(extras.get(key)).append('\n');
            }
        }
        ib.append("===================================================================");
        Logger.v(TAG, ib.toString());
    }
}
