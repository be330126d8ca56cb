/*
 * Runs a runtime permission request through GetPermissionsActivity and reports the result through
 * one stored callback. requestPermissions saves the callback under LOCK and starts the activity
 * with the permission names in an intent extra. onRequestPermission is then called with the
 * outcome: it invokes the saved callback once and clears it. There is only one callback slot, so a
 * second request made before the first result arrives replaces the first callback, and only the
 * newer caller is told. checkPermissions answers without showing any UI.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * sdk 내부에서 권한 팝업을 띄우기 위해 사용한다.
 *
 */
public class PermissionsUtil {
    /**
     * Extra key under which requestPermissions puts the permission list, as a string ArrayList,
     * for GetPermissionsActivity to read.
     */
    public static final String INTENT_KEY_PERMISSIONS = "permissions";

    private static final String TAG = PermissionsUtil.class.getSimpleName();

    private static final String DOMAIN = PermissionsUtil.class.getCanonicalName();

    public interface RequestPermissionCallback {
        void onSuccess();

        void onError(GamebaseException e);
    }

    /**
     * Guards CALLBACK, which the requesting thread sets and the result delivery reads and clears.
     */
    private static final Object LOCK = new Object();

    // 권한 요청 결과를 전달받을 콜백. 결과 전달 후 비운다.
    private static RequestPermissionCallback CALLBACK = null;

    public static void requestPermissions(@NonNull Context context, @NonNull List<String> permissions, @Nullable RequestPermissionCallback callback) {
        Logger.d(TAG, "requestPermission permissions : " + permissions);

        // A null or empty list fails at once with INVALID_PARAMETER; no callback is stored and no
        // activity is started.
        if (permissions == null || permissions.size() == 0) {
            String message = "Please put permissions in array.";
            Logger.w(TAG, message);
            if (callback != null) {
                callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, message));
            }
            return;
        }

        synchronized (LOCK) {
            CALLBACK = callback;
        }

        // Copied into an ArrayList because putStringArrayListExtra accepts only that type.
        ArrayList<String> arrayPermission = new ArrayList<String>(permissions);
        Intent intent = new Intent(context, GetPermissionsActivity.class);
        intent.putStringArrayListExtra(INTENT_KEY_PERMISSIONS, arrayPermission);
        context.startActivity(intent);
    }

    public enum RequestResultType {
        SUCCESS, FAIL, DESTROY
    }

    /**
     * Every type other than SUCCESS, DESTROY included, reaches the callback as a USER_PERMISSION
     * error. A call with no stored callback, such as a second report for the same request, does
     * nothing.
     */
    public static void onRequestPermission(RequestResultType type) {
        Logger.d(TAG, "onRequestPermission(" + type.toString() + ")");

        synchronized (LOCK) {
            if (CALLBACK == null) {
                return;
            }

            if (type == RequestResultType.SUCCESS) {
                CALLBACK.onSuccess();
            } else {
                CALLBACK.onError(GamebaseError.newError(DOMAIN, GamebaseError.USER_PERMISSION));
            }

            // Cleared after delivery so each stored callback runs at most once.
            CALLBACK = null;
        }
    }

    public static boolean checkPermissions(@NonNull Context context, @NonNull List<String> permissions) {
        Logger.d(TAG, "checkPermissions ");

        // An empty list counts as not granted, unlike the pre-6.0 branch below.
        if (permissions.size() == 0) {
            Logger.w(TAG, "permissions are empty");
            return false;
        }

        // Below API level 23 permissions are granted at install time, so the list is reported as
        // granted without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Logger.d(TAG, "Can't check permissions under OS 6.0.");
            return true;
        }

        // Stops at the first permission not granted; true needs every listed permission granted.
        for (String onePermission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, onePermission) != PackageManager.PERMISSION_GRANTED) {
                Logger.w(TAG, "requestPermissions : " + onePermission);
                return false;
            }
        }

        return true;
    }
}
