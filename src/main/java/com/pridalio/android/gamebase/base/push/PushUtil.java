/*
 * Helpers the push code uses to read device and app state: the app label, whether this process
 * runs in the foreground, whether any display is on, the UTF-8 byte size of a message and the
 * default language code. getAppName and getByteOfUTF8Text catch and log their failures instead of
 * throwing.
 */
package com.pridalio.android.gamebase.base.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.view.Display;

import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

public class PushUtil {

    private static final String TAG = PushUtil.class.getSimpleName();

    /**
     * 앱의 이름을 리턴한다.
     * Return name of the application.
     */
    public static String getAppName(Context context) {
        Logger.v(TAG, "getAppName()");

        // Stays empty if the lookup throws, so callers such as PushBuilder get an empty title
        // rather than an exception.
        String applicationName = "";

        try {
            PackageManager packageManager = context.getPackageManager();

            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            applicationName = packageManager.getApplicationLabel(applicationInfo).toString();
        }
        catch (Exception ex) {
            Logger.e(TAG, ex.toString(), ex);
        }

        Logger.v(TAG, "getAppName() returns : " + applicationName);

        return applicationName;
    }

    /**
     * 앱의 foreground 상태를 리턴한다.
     * Return foreground(front end) information of the application.
     */
    public static boolean isForeground(Context context){
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = activityManager.getRunningAppProcesses();

        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
        boolean bForeground = false;
        ApplicationInfo app = context.getApplicationInfo() ;
        while(i.hasNext()){
            ActivityManager.RunningAppProcessInfo info = i.next();
            // A match needs both this app's process name and foreground importance; a background
            // or cached process of the same app gives false.
            if(info.processName.equals(app.processName) && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) {
                Logger.v(TAG, "bForeground = true");
                bForeground = true;
            }
        }

        Logger.v(TAG, "isForeground() returns : " + bForeground);

        return bForeground;
    }

    /**
     * 스크린 OnOff 여부를 리턴한다.
     * Return screen status information.
     */
    public static boolean isScreenOn(@NonNull Context context){
        boolean bScreenOn = true;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                // Any display not fully off, including doze states, counts as on; false only when
                // every display reports STATE_OFF.
                if (display.getState() != Display.STATE_OFF) {
                    Logger.v(TAG, "isScreenOn() returns : STATE_ON || STATE_DOZE || STATE_DOZE_SUSPEND");
                    return bScreenOn;
                }
            }

            Logger.v(TAG, "isScreenOn() returns : STATE_OFF");
            return false;
        }
        else {
            // Before KitKat Watch, PowerManager.isScreenOn gives the answer.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            bScreenOn = pm.isScreenOn();
        }

        Logger.v(TAG, "isScreenOn() returns : " + bScreenOn);

        return bScreenOn;
    }

    /**
     * UTF-8 인코딩 값으로 메세지의 수신용량을 리턴 시킨다.
     * Return message information as UTF-8 byte encoding
     */
    public static int getByteOfUTF8Text(String str) {
        int len = 0;

        try {
            if (str != null) {
                // Null gives 0. Example: "héllo" has 5 characters but 6 bytes, because é takes two
                // bytes in UTF-8.
                len = str.getBytes("UTF-8").length;
            }
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, e.toString(), e);
        }

        Logger.v(TAG, "getByteOfUTF8Text() returns : " + len);

        return len;
    }

    /**
     * Returns the language code
     *
     * @return language code
     */
    public static String getDefaultPushLanguageCode() {
        return LocaleUtil.getLanguage();
    }

}
