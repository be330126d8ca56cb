/*
 * Bridges a Unity game to Android services. Instance methods share content, read the SIM country
 * code and network type, and check or request runtime permissions. Results go back through the
 * static unityMessage, which formats them as colon-separated text and sends them to the OnEvent
 * method of the ZaltaTraPlugin object. The activity, Gson instance and permission fragment are
 * static and are set only by the first initialize call, so initialize must run before any other
 * method, including unityMessage.
 */
package com.zaltatra.library;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zaltatra.library.model.ResponseBase;
import com.zaltatra.library.model.ShareData;
import com.unity3d.player.UnityPlayer;

/**
 * 메인 퍼사드 클래스
 */
public final class MainFacade {
    /**
     * Set only on the first initialize call and never reset, so later calls with another activity
     * keep using the first one.
     */
    private static Activity mainActivity = null;
    /**
     * Created in initialize. unityMessage dereferences it, so calling unityMessage before
     * initialize throws NullPointerException.
     */
    private static Gson GSON;
    private ServiceConnection serviceConnection;
    /**
     * Static like mainActivity: every instance asks through the one fragment made for it.
     */
    private static RuntimePermissionFragment runtimePermissionFragment;

    public static Activity getMainActivity(){
        return mainActivity;
    }

    public void initialize (Activity activity) {
        Log.d(this.getClass().getSimpleName(), "Initialize");
        // This check makes initialization run once: a second call, even with a different activity,
        // only logs. A null activity falls back to UnityPlayer.currentActivity.
        if(mainActivity == null) {
            mainActivity = activity == null? UnityPlayer.currentActivity : activity;
            GSON = new Gson();

            // Runtime Permission 변수 초기화
            runtimePermissionFragment = new RuntimePermissionFragment();
            getMainActivity().onAttachFragment(runtimePermissionFragment);
        }
    }
    
    /**
     * System을 통해서 공유하기 메뉴를 호출한다.
     *
     * @param jsonString [title, message, imagePath]의 3개 인자정보가 포한되어있다.
     */
    public boolean shareInfo(String jsonString) {
        if(jsonString == null || jsonString.isEmpty()) {
            Log.d(this.getClass().getSimpleName(), "shareInfo() String is null or empty.");
            return false;
        }

        Log.d(this.getClass().getSimpleName(), "shareInfo() : " + jsonString);
        ShareData data;

        try {
            // A parse failure returns false, and so does JSON that is the literal null (a null
            // object); a field given as null ends up null rather than the empty default.
            data = GSON.fromJson(jsonString, ShareData.class);
        } catch (Exception e) {
            Log.d(this.getClass().getSimpleName(), "shareInfo() Exception : " + e.getMessage());
            return false;
        }
        if(data == null) {
            return false;
        }

        String title = data.title;
        String message = data.message;
        String uri_image = data.imagePath;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/html");

        // Both branches set the same subject and text. A non-empty image path only adds an
        // EXTRA_STREAM Uri, and the MIME type stays text/html either way.
        if(!TextUtils.isEmpty(uri_image)) {
            Uri path = Uri.parse(uri_image);
            sendIntent.putExtra(Intent.EXTRA_STREAM, path);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        } else {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        }

        // The send intent is started through a chooser titled with the share title.
        Intent share = Intent.createChooser(sendIntent, title);
        // Started from the stored main activity, not from any activity of the caller.
        mainActivity.startActivity(share);
        return true;
    }

    /**
     * 국가 코드를 조회 한다.
     *
     * @return 국가코드 [KR, US, ...]
     */
    public String getCountryCode() {
        TelephonyManager telephonyManager = (TelephonyManager) mainActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Reads the SIM's country rather than the device locale, and returns it exactly as
        // TelephonyManager gives it, with no change of case.
        String countryCode = telephonyManager.getSimCountryIso();

        Log.d(this.getClass().getSimpleName(), "getCountryCode() : " + countryCode);

        return countryCode;
    }

    /**
     * 현재 디바이스의 Network 연결 상태를 조회한다.
     *
     * @return 네트워크 ID [NONE:0, WIFI:1, MOBILE_DATA:2, ...]
     */
    public int checkNetworkState() {
        // Only Wi-Fi (1) and mobile (2) get their own codes. Any other connected type, such as
        // Ethernet, is logged and returns 0, the same as having no active network.
        int ret = 0;

        ConnectivityManager connectivityManager = (ConnectivityManager) mainActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                Log.d(this.getClass().getSimpleName(), "Connected to WIFI");
                ret = 1;

            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                Log.d(this.getClass().getSimpleName(), "Connected to MOBILE_DATA");
                ret = 2;

            } else {
                Log.d(this.getClass().getSimpleName(), "Connected type : " + networkInfo.getType());
            }

        } else {
            Log.d(this.getClass().getSimpleName(), "Not connected");
            ret = 0;
        }

        return ret;
    }

    /**
        네트워크 신호 세기 측정
     */
    public double networkSignalStrength()
    {
        return 0.0;
    }

    /*
        Runtime Permission
     */
    public void grantPermissions(String requestKey, String permissionString) {

        Log.d(this.getClass().getSimpleName(), "grantPermissions: " + permissionString);

        // An empty permission string also takes this path and reports SUCCESS without asking the
        // user.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || TextUtils.isEmpty(permissionString)) {
            // Runtime Permission 기능이 없는 API 22이하에서는 바로 퍼미션 허용 처리 된다.
            unityMessage(Constants.Callback.onGrantPermissions, requestKey, ResponseBase.create(Constants.ResponseCode.SUCCESS));
        } else {
            // Permissions arrive joined by ':', so
            // "android.permission.CAMERA:android.permission.RECORD_AUDIO" splits into two names.
            String[] permissions = permissionString.split(Constants.SPLIT_PREFIX);

            // split drops trailing empty strings, so a string made only of separators, such as
            // ":", yields a zero-length array and is answered with USER_CANCELD without asking the
            // user.
            if(permissions.length <= 0){
                unityMessage(Constants.Callback.onGrantPermissionsFail, requestKey, ResponseBase.create(Constants.ResponseCode.USER_CANCELD));
            } else {
                // The request key and names are stored on the shared fragment before it is added,
                // so the fragment holds them when the transaction runs.
                runtimePermissionFragment.setGrantPermissions(requestKey, permissions);

                FragmentManager fragmentManager = mainActivity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // Container id 0 adds the fragment without placing it in any view.
                fragmentTransaction.add(0, runtimePermissionFragment);
                fragmentTransaction.commit();
            }
        }
    }

    public boolean hasPermission(String permission) {
        Log.d(this.getClass().getSimpleName(), "hasPermission: " + permission);

        // Below Android M, every permission counts as granted, matching how grantPermissions
        // treats old versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return mainActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        else
            return true;
    }

    /*
        Unity Message
     */
    public static void unityMessage(Constants.Callback method, String callbackKey, ResponseBase responseBase) {
        // Builds the message as method:key:length:json, where the length counts only the JSON
        // part.
        String param = GSON.toJson(responseBase);

        StringBuilder sb = new StringBuilder(method.toString());
        sb.append(Constants.SPLIT_PREFIX);
        sb.append(callbackKey);
        sb.append(Constants.SPLIT_PREFIX);
        sb.append(param.length());
        sb.append(Constants.SPLIT_PREFIX);
        sb.append(param);

        String message = sb.toString();
        int length = message.length();

        // 메세지 길이가 1024를 초과하면 값을 짤라서 메세지를 전달한다.
        // unity에서는 길어서 짤라서 보냈구나 하고 unity단에서 합쳐준다.
        // << onGrantPermissions:1518603090.11277:18:{"responseCode":0} >>
        if(length > Constants.LIMIT_PARAM_LENGTH) {
            // For example, a 2500-character message goes out as pieces of 1024, 1024 and 452
            // characters. A message of exactly 1024 characters is sent whole by the else branch.
            while (message.length() > Constants.LIMIT_PARAM_LENGTH) {
                String splitMessage = message.substring(0, Constants.LIMIT_PARAM_LENGTH);
                // Pieces are cut by character count alone, so a cut can fall inside the key or the
                // JSON.
                UnityPlayer.UnitySendMessage(Constants.UNITY_OBJECT, Constants.UNITY_EVENT_METHOD, splitMessage);
                message = message.substring(Constants.LIMIT_PARAM_LENGTH);
            }
            UnityPlayer.UnitySendMessage(Constants.UNITY_OBJECT, Constants.UNITY_EVENT_METHOD, message);
        } else {
            UnityPlayer.UnitySendMessage(Constants.UNITY_OBJECT, Constants.UNITY_EVENT_METHOD, message);
        }
    }
}
