/*
 * Extends Unity's player activity to wire Gamebase into the activity lifecycle. On creation it
 * prepares AsyncTask on old Android versions, passes the launch intent to a push analytics hook if
 * that class can be loaded, and marks the app active in Gamebase. Later intents go through the
 * same analytics hook, and activity results are forwarded to Gamebase. Each step sits in a
 * try/catch that only logs, so a failing bridge call does not stop the Unity activity from
 * running.
 */
package com.pridalio.gamebase.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public class GamebaseMainActivity extends UnityPlayerActivity {

    /**
     * Log tag passed to every Logger call in this activity.
     */
    private String domain = "com.pridalio.Gamebase.androidplugin." + GamebaseMainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The three steps run in this order. An exception from any of them skips the rest of the
        // block and is only logged, so for example a failed AsyncTask setup also skips activeApp.
        try {
            initializeAsyncTask();

            onOpendPushAnalytics(getIntent());

            Gamebase.activeApp(getApplicationContext());
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try{
            Gamebase.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Logger.e(domain, e.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
            Logger.d(domain, "onNewIntent: " + intent);
            Logger.d(domain, "Extras: " + intent.getExtras());
            onOpendPushAnalytics(intent);
        } catch (Exception e) {
            Logger.w(domain, e.getMessage());
        }
    }


    /**
     * Called from both onCreate and onNewIntent, so every intent the activity receives reaches the
     * same analytics hook.
     */
    private void onOpendPushAnalytics(Intent intent) {
        Logger.d(domain, "onOpendPushAnalytics()");

        try {
            // The push SDK is looked up by name at run time, so it is optional. When the class or
            // its static onOpened(Context, Intent) is absent, the exception is caught and logged
            // as verbose instead of failing the activity.
            Class classPushAnalytics = Class.forName("com.pridalio.android.pushsdk.PushAnalytics");
            Method onOpened = classPushAnalytics.getDeclaredMethod("onOpened", Context.class, Intent.class);
            onOpened.invoke(null, this, intent);

            Logger.v(domain, "PushAnalytics.onOpened()");
        } catch(Exception e) {
            e.printStackTrace();
            Logger.v(domain, "PushSdk is not exist : " + e.getMessage());
        }
    }

    private void initializeAsyncTask() {
        Logger.d(domain, "initializeAsyncTask()");

        // Only API levels 11 and 12 get the serial executor set as the default, through reflection
        // on setDefaultExecutor.
        if (android.os.Build.VERSION.SDK_INT > 10 && android.os.Build.VERSION.SDK_INT < 13) {
            try {
                Method method = AsyncTask.class.getMethod("setDefaultExecutor", Executor.class);
                method.invoke(null, AsyncTask.SERIAL_EXECUTOR);
            } catch (Exception e) {
                Logger.w(domain, e.getMessage());
            }
        }

        // Below API 16, naming the class forces its static initialization now, on the thread
        // running onCreate.
        if (android.os.Build.VERSION.SDK_INT < 16) {
            try {
                Class.forName("android.os.AsyncTask");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Logger.w(domain, e.getMessage());
            }
        }
    }
}
