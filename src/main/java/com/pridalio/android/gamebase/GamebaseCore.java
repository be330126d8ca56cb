/*
 * Brings the SDK up in two stages from a process-wide singleton. activeApp() takes the Application
 * context, sets up system info, preferences, lifecycle tracking and networking, and only then
 * stores the context that initialize() checks as its precondition. initialize() copies the
 * configuration into GamebaseSystemInfo, prepares display language, websocket and launching, then
 * connects the websocket; on success it runs launching, and for a playable status it also starts
 * auth, purchase and push. The result always arrives through the optional callback, and the
 * initialized flag is set only after launching returns without error. The class also owns a lazily
 * created scheduled thread pool shared with the websocket and heartbeat.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketConnectCallback;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

final class GamebaseCore {

    private static final String TAG = GamebaseCore.class.getSimpleName();


    private static final int GAMEBASE_CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * One thread more than the processor count, e.g. 4 available processors give a pool of 5 core
     * threads.
     */
    private static final int GAMEBASE_CORE_POOL_SIZE = GAMEBASE_CPU_COUNT + 1;

    /**
     * Holder idiom: INSTANCE is built when getInstance() first touches this class, and class
     * initialisation guarantees a single instance across threads.
     */
    private static class Singleton {
        private static final GamebaseCore INSTANCE = new GamebaseCore();
    }

    public static GamebaseCore getInstance() {
        return Singleton.INSTANCE;
    }

    private GamebaseCore() {
        // Set in the constructor so the prefix is in place before any log written through this
        // singleton.
        Logger.setMessagePrefix("LogCat", "TCGB");
    }

    private boolean mIsInitialized = false;

    private Context mApplicationContext;

    private ScheduledExecutorService mScheduledThreadPool;

    /**
     * Validation runs first and the context is stored last, so if any step throws,
     * mApplicationContext stays null and initialize() keeps reporting
     * ANDROID_ACTIVEAPP_NOT_CALLED.
     */
    public void activeApp(Context applicationContext) {
        Validate.notNull(applicationContext, "applicationContext");
        Validate.hasInternetPermissions(applicationContext, false);

        // Rejects an Activity or other non-Application context; the cast passed to the lifecycle
        // tracker below depends on this check.
        if (!Application.class.isInstance(applicationContext)) {
            throw new IllegalStateException("Gamebase SDK is not active and cannot obtain the Application object");
        }

        GamebaseSystemInfo.getInstance().initialize(applicationContext);
        PreferencesUtil.initialize(applicationContext, GamebasePreferenceKeys.PREFERENCE_NAME);
        GamebaseLifecycleTracker.getInstance().startTracking((Application)applicationContext);
        GamebaseNetworkManager.getInstance().initialize(applicationContext);

        mApplicationContext = applicationContext;
    }


    /**
     * Asynchronous: returns before the websocket and launching steps finish; callback may be null,
     * in which case results and errors are dropped.
     */
    public void initialize(final Activity activity, final GamebaseConfiguration configuration,
                           @Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Validate.notNull(activity, "activity");

        // Missing activeApp() is reported through the callback with a GamebaseException instead of
        // being thrown.
        if (mApplicationContext == null) {
            Logger.e(TAG, "You must call 'activeApp()' before calling initialize().");

            Throwable exception = new IllegalStateException(
                    "You must call 'activeApp()' before calling initialize().");

            GamebaseException gamebaseException = GamebaseError.newErrorWithAppendMessage(
                    TAG, GamebaseError.ANDROID_ACTIVEAPP_NOT_CALLED,
                    "You must be called 'activeApp()' before initialization.", exception);

            if (callback != null) {
                callback.onCallback(null, gamebaseException);
            }
            return;
        }

        if (isInitialized()) {
            Logger.w(TAG, "It has already been initialized.");

            // A repeated call does not stop; it clears the flag so isInitialized() reads false
            // until this new run finishes launching.
            mIsInitialized = false;
        }

        Logger.d(TAG, "Gamebase SDK Version: " + Gamebase.getSDKVersion());

        // Receives either the configured code or, when none was set, the device language.
        DisplayLanguage.initialize(activity, configuration.getDisplayLanguageCode());
        
        // The configuration reaches GamebaseSystemInfo before getServerUrl() is read for the
        // websocket below.
        GamebaseSystemInfo.getInstance().setAppId(configuration.getAppId());
        GamebaseSystemInfo.getInstance().setAppVersion(configuration.getAppVersion());
        GamebaseSystemInfo.getInstance().setZoneType(configuration.getZoneType());
        GamebaseSystemInfo.getInstance().setServerApiVersion(configuration.getServerApiVersion());
        GamebaseSystemInfo.getInstance().setStoreCode(configuration.getStoreCode());
        GamebaseSystemInfo.getInstance().setConfiguration(configuration);

        // Registered on every call to initialize(), including repeated ones.
        GamebaseLifecycleTracker.getInstance().registerActivityLifecycleListener(
                GamebaseServerPushEventManager.getInstance().getLifeCycleListener());

        GamebaseWebSocket.getInstance().initialize(GamebaseSystemInfo.getInstance().getServerUrl(),
                                                   getScheduledThreadPool());


        // Launching popups need both switches, e.g. enablePopup false with
        // enableLaunchingStatusPopup true passes false.
        GamebaseLaunching.getInstance().initialize(
            configuration.getUIPopupConfiguration().enablePopup && configuration.getUIPopupConfiguration().enableLaunchingStatusPopup);

        GamebaseWebSocket.getInstance().connect(new WebSocketConnectCallback() {

            @Override
            public void onCompleted(WebSocket webSocket, GamebaseException gamebaseException) {
                // A connect failure ends the run with null data; launching is not started and the
                // flag stays false.
                if (gamebaseException != null) {
                    if (callback != null) {
                        callback.onCallback(null, gamebaseException);
                    }

                    return;
                }

                GamebaseLaunching.getInstance().startLaunching(activity, new GamebaseDataCallback<LaunchingInfo>() {

                    @Override
                    public void onCallback(LaunchingInfo launchingInfo, GamebaseException exception) {
                        if (exception != null) {
                            if (callback != null) {
                                // The launching info is forwarded as received along with the
                                // error, and the flag stays false.
                                callback.onCallback(launchingInfo, exception);
                            }

                            return;
                        }


                        LaunchingStatus launchingStatus = launchingInfo.getStatus();

                        // Only a playable status starts auth, purchase and push; the flag below is
                        // still set for a non-playable status, so isInitialized() can be true
                        // while those modules were not started.
                        if (launchingStatus.isPlayable()) {
                            initializeModules(activity, configuration);
                        }

                        mIsInitialized = true;

                        if (callback != null) {
                            callback.onCallback(launchingInfo, null);
                        }
                    }

                });
            }

        });
    }

    /**
     * Auth receives the stored Application context and the sandbox value from the launching
     * result, while purchase gets the Activity; the popup switches come from the same
     * configuration used for launching.
     */
    private void initializeModules(@NonNull Activity activity, @NonNull GamebaseConfiguration configuration) {
        Logger.d(TAG, "initializeModules()");

        GamebaseAuth.getInstance().initialize(mApplicationContext,
                                              GamebaseLaunching.getInstance().isSandbox(),
                                              configuration.getUIPopupConfiguration().enablePopup,
                                              configuration.getUIPopupConfiguration().enableBanPopup);
        GamebasePurchase.getInstance().init(activity);
        GamebasePush.getInstance().initialize(configuration);
    }


    public boolean isInitialized() {
        return mIsInitialized;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * The pool is created on first call and the same instance is returned afterwards; nothing in
     * this class shuts it down.
     */
    public ScheduledExecutorService getScheduledThreadPool() {
        if (mScheduledThreadPool == null) {
            Logger.v(TAG, "new ScheduledThreadPoolExecutor(size:" + GAMEBASE_CORE_POOL_SIZE + ")");

            mScheduledThreadPool = new ScheduledThreadPoolExecutor(GAMEBASE_CORE_POOL_SIZE);
        }

        return mScheduledThreadPool;
    }

}
