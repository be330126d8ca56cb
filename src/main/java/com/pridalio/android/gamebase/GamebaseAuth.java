/*
 * Manages the SDK's signed-in session as one process-wide instance. It holds the current auth
 * token, the last used provider name and any ban details, and it saves the token and provider name
 * to preferences. Each public flow (login, account mapping, logout, withdrawal, transfer key)
 * first checks that the core is initialized and checks login state. Login flows also check the
 * launching status, and provider-based flows ask AuthProviderManager to log in before sending the
 * credential to the server. The server response callback then updates the shared state and hands
 * the result to the caller's callback. initialize must run first, because most flows use
 * mAuthProviderManager without a null check.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.auth.AuthClient;
import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TransferKeyInfo;
import com.pridalio.android.gamebase.auth.ui.AuthSystemPopup;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.GamebaseServerError;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.constant.AuthAPIID;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Package-private singleton reached only through getInstance. Its fields are the single source of
 * session state for every flow below.
 */
final class GamebaseAuth {
    @SuppressWarnings("unused")
    private static final String TAG = GamebaseAuth.class.getSimpleName();
    /**
     * Error domain attached to every GamebaseError and GamebaseException created in this class.
     */
    private static final String DOMAIN = GamebaseAuth.class.getCanonicalName();

    /**
     * Preference key under which the provider name of the last successful login or transfer is
     * stored.
     */
    private static final String AUTH_LAST_LOGGED_IN_IDP = GamebasePreferenceKeys.AUTH_LAST_LOGGED_IN_PROVIDER_KEY;
    /**
     * Preference key under which the Gamebase token is stored as a JSON string.
     */
    private static final String AUTH_GAMEBASE_TOKEN = GamebasePreferenceKeys.AUTH_GAMEBASE_TOKEN_KEY;

    /**
     * Stored from initialize. It also acts as a master switch for the ban popup through
     * mEnableBanPopup.
     */
    private boolean mEnablePopup;
    /**
     * True only when both popup flags passed to initialize were true. It decides whether a banned
     * login shows the ban popup or calls back directly.
     */
    private boolean mEnableBanPopup;
    /**
     * Loaded from preferences at initialize and replaced on each successful IdP login or transfer.
     * clearAuthToken does not touch it, so it survives logout.
     */
    private String mLastLoggedInProvider;
    /**
     * Current session data. A non-empty user id in it is what isLogin treats as logged in.
     */
    private AuthToken mAuthToken;
    /**
     * Null until a banned-member response arrives. Each login request first resets it to null.
     */
    private BanInfo mBanInfo;
    /**
     * Created in initialize. The IdP login, mapping, logout and withdraw paths dereference it
     * without a null check, so they need initialize to have run.
     */
    private AuthProviderManager mAuthProviderManager;
    /**
     * Created with the instance rather than in initialize, so onActivityResult can forward results
     * to it even before initialization.
     */
    private AuthSystemPopup mSystemPopup = new AuthSystemPopup();

    /**
     * Private so that the Singleton holder is the only creator.
     */
    private GamebaseAuth() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates INSTANCE, on the first
     * getInstance call, and class initialization makes that creation thread-safe.
     */
    private static class Singleton {
        private static final GamebaseAuth INSTANCE = new GamebaseAuth();
    }

    public static GamebaseAuth getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Initialize
     */
    public void initialize(@NonNull Context applicationContext, boolean isSandbox, boolean enablePopup,
                           boolean enableBanPopup) {
        // Each call replaces any earlier manager, so provider state from a previous initialize is
        // dropped.
        mAuthProviderManager = new AuthProviderManager();
        // Provider setup uses the IdP info from launching, so launching data has to be available
        // before auth is initialized.
        mAuthProviderManager.initialize(applicationContext, GamebaseLaunching.getInstance().getIdpInfo(), isSandbox);

        // Only the stored Gamebase token is restored into a fresh AuthToken. The other token
        // fields start at AuthToken's defaults until a login succeeds.
        mAuthToken = new AuthToken();
        mAuthToken.setGamebaseToken(loadGamebaseToken());
        mLastLoggedInProvider = loadLastLoggedInProviderName();

        mEnablePopup = enablePopup;
        // The ban popup needs the general popup flag too. For example, enablePopup=false with
        // enableBanPopup=true gives false.
        mEnableBanPopup = enablePopup && enableBanPopup;
    }

    /**
     * Check to already logged in.
     *
     * @return true if already logged in.
     */
    public boolean isLogin() {
        // Login state comes only from the user id of the current token. After clearAuthToken the
        // token is a new AuthToken, so this reports false whenever that new token has an empty id.
        return TextUtils.isEmpty(getAuthToken().getUserId()) == false;
    }

    /**
     * Set Ban informations from user's last state(or from server error response)
     *
     * @param authToken AuthToken data
     */
    private void setBanInfo(AuthToken authToken) {
        // A null argument clears the ban state. Otherwise the ban info is taken from the parsed
        // server token.
        Logger.d(TAG, "setBanInfo(" + (authToken == null ? "null" : authToken.toString()) + ")");

        if (authToken == null) {
            mBanInfo = null;
        } else {
            mBanInfo = authToken.getBanInfo();

            // A banned response whose token carries no ban info still yields a BanInfo object, so
            // getBanInfo is non-null after any banned-member result.
            if (mBanInfo == null) {
                Logger.w(TAG, "BanInfo is null");
                mBanInfo = new BanInfo();
            }

            // Customer-support fields are always overwritten from the current launching info,
            // whatever the server put in the ban data.
            mBanInfo.csInfo = GamebaseLaunching.getInstance().getLaunchingInfo().getCsInfo();
            mBanInfo.csUrl = GamebaseLaunching.getInstance().getLaunchingInfo().getCsUrl();
        }
    }

    /**
     * Get Ban informations which this user is not playable.
     *
     * @return
     *      null: If no ban information is set.
     *      BanInfo object: If user has no play authority.
     */
    public BanInfo getBanInfo() {
        // Returns the shared field as it is, including null when no ban has been recorded since
        // the last login attempt reset it.
        Logger.d(TAG, "getBanInfo()");

        if (mBanInfo == null) {
            Logger.w(TAG, "mBanInfo == null");
        } else {
            Logger.v(TAG, "BanInfo : " + mBanInfo.toString());
        }

        return mBanInfo;
    }

    private void showBanPopup(@NonNull Activity activity, @Nullable final GamebaseException exception, @Nullable
    final GamebaseDataCallback<AuthToken> callback) {
        // The caller's callback is deferred until the user closes the popup. It then receives a
        // null token and the ban exception, unlike the non-popup path, which passes the parsed
        // token.
        mSystemPopup.showBanPopup(activity, getBanInfo(), new AuthSystemPopup.OnCloseListener() {
            @Override
            public void onClose() {
                if (callback != null) {
                    callback.onCallback(null, exception);
                }
            }
        });
    }

    /**
     * Hide a secret value for logging
     *
     * @param value secret value
     * @return placeholder text that tells only whether the value is empty
     */
    private static String maskSecret(String value) {
        // Only one of two fixed strings ever reaches the logs, so secret content is never printed.
        // A null value and "" both give "(empty)".
        return TextUtils.isEmpty(value) ? "(empty)" : "(hidden)";
    }

    /**
     * Login for last logged in provider.
     *
     * <p/>Pass login result {@link AuthToken} to {@code callback}.
     * Please check {@code exception} is null that on login succeed.
     * <p/>Please call this method after Gamebase Auth is initialized.
     * You can check it by calling {@link Gamebase#isInitialized()}.
     *
     * @param activity Activity
     * @param callback {@link GamebaseDataCallback}
     *
     * @see #login(Activity, String, Map, GamebaseDataCallback)
     * @see #login(Activity, AuthProviderCredential, GamebaseDataCallback)
     */
    public void loginForLastLoggedIn(@NonNull final Activity activity, @Nullable final GamebaseDataCallback<AuthToken>
            callback) {
        Logger.d(TAG, "loginForLastLoggedIn()");

        // Reports NOT_INITIALIZED through the callback and returns before any state is read.
        if (GamebaseCore.getInstance().isInitialized() == false) {
            Logger.e(TAG, "The Gamebase SDK must be initialized before calling loginForLastLoggedIn");

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
            }

            return;
        }

        /* Check status of Gamebase launching */
        LaunchingStatus status = GamebaseLaunching.getInstance().getLaunchingStatus();
        Validate.notNull(status, "status");

        // A non-playable status is wrapped as the cause of an AUTH_NOT_PLAYABLE error, keeping the
        // launching code and message.
        if (status.isPlayable() == false) {
            GamebaseException gamebaseException = new GamebaseException(DOMAIN, status.getCode(),
                    status.getMessage());

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_NOT_PLAYABLE,
                            gamebaseException));
            }

            return;
        }

        // Both values come from persisted or in-memory state. The provider name survives logout,
        // but logout replaces the token, so its access token is read from whatever token is
        // current.
        final String providerName = getLastLoggedInProvider();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "providerName: " + providerName);
        Logger.i(TAG, "accessToken: " + maskSecret(accessToken));

        // The provider name is checked before the token. With both missing, the caller gets
        // AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP.
        if (TextUtils.isEmpty(providerName) == true) {
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP));
            }
        } else if (TextUtils.isEmpty(accessToken) == true) {
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO));
            }
        } else {
            /* Callback from server request for login */
            final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
                @Override
                public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable
                GamebaseException exception) {
                    AuthToken authToken = null;

                    try {
                        // Parsing happens before the exception check, so a null response throws
                        // inside the try and authToken stays null instead of crashing. A failed
                        // response can still yield a token carrying ban info.
                        authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                    } catch (Exception e) {
                        Logger.v(TAG, e.getMessage());
                    }

                    if (exception == null) {
                        Validate.notNull(response, "response");

                        // On success the parsed token becomes the session and is persisted, and
                        // the heartbeat starts only for an authenticated session.
                        if (response.isSuccess() == true) {
                            Logger.d(TAG, "Request tokenLogin successful");
                            Logger.i(TAG, "authToken: " + authToken.toString());
                            setAuthToken(authToken);

                            GamebaseHeartbeat.getInstance().start();
                        } else {
                            Logger.v(TAG, "Request tokenLogin failed (" + response.getResponseData() + ")");
                            // Converts the server result code and message into a GamebaseException
                            // that carries the transaction id.
                            exception = newErrorByResponse(DOMAIN, AuthAPIID.TOKEN_LOGIN, response);

                            // A rejected token login ends the local session and the provider
                            // session, so a later isLogin reports false.
                            clearAuthToken();
                            mAuthProviderManager.logout(providerName);

                            switch (exception.getCode()) {
                                case GamebaseError.BANNED_MEMBER:
                                    // Ban details come from the token parsed from the failed
                                    // response.
                                    setBanInfo(authToken);
                                    if (mEnableBanPopup == true) {
                                        // Returning here skips the callback below; showBanPopup
                                        // delivers it when the popup closes.
                                        showBanPopup(activity, exception, callback);
                                        return;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // On failure this can pass a non-null parsed token together with the
                    // exception, so callers must check the exception first.
                    if (callback != null) {
                        callback.onCallback(authToken, exception);
                    }
                }
            };

            /* Request server for login */
            setBanInfo(null);
            AuthClient.requestTokenLogin(providerName, accessToken, requestCallback);
        }
    }

    /**
     * Login with IdP.
     *
     * <p/>Pass login result {@link AuthToken} to {@code callback}.
     * Please check {@code exception} is null that on login succeed.
     * <p/>Please call this method after Gamebase Auth is initialized.
     * You can check it by calling {@link Gamebase#isInitialized()}.
     *
     * @param activity Activity
     * @param providerName IdP name
     * @param additionalProviderInfo additional information for the IdP
     * @param callback {@link GamebaseDataCallback}
     *
     * @see #loginForLastLoggedIn(Activity, GamebaseDataCallback)
     * @see #login(Activity, AuthProviderCredential, GamebaseDataCallback)
     */
    public void login(@NonNull final Activity activity, final String providerName, @Nullable final Map<String,
            Object> additionalProviderInfo, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "login(" + providerName + ")");

        // Same initialization gate as the other flows, checked before the login state.
        if (GamebaseCore.getInstance().isInitialized() == false) {
            Logger.e(TAG, "The Gamebase SDK must be initialized before calling login");

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
            }

            return;
        }

        // A second login while a session exists is refused with AUTH_IDP_LOGIN_FAILED instead of
        // replacing the current token.
        if (isLogin() == true) {
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN,
                        GamebaseError.AUTH_IDP_LOGIN_FAILED, "You are already logged in."));
            }

            return;
        }

        // An unknown or unconfigured provider name gives null here and ends the flow with the
        // provider name appended to the error message.
        final AuthProviderConfiguration providerConfiguration =
                mAuthProviderManager.getAuthProviderConfiguration(providerName);

        if (providerConfiguration == null) {
            Logger.d(TAG, "Invalid provider configuration");

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName));
            }
        } else {
            /* Callback from server request for login */
            final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
                @Override
                public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable
                GamebaseException exception) {
                    // Parsed before the exception check, as in the token-login callback, so a null
                    // response leaves authToken null.
                    AuthToken authToken = null;

                    try {
                        authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                    } catch (Exception e) {
                        Logger.v(TAG, e.getMessage());
                    }

                    if (exception == null) {
                        Validate.notNull(response, "response");

                        if (response.isSuccess() == true) {
                            Logger.d(TAG, "Request idpLogin successful");
                            Logger.i(TAG, "authToken: " + authToken.toString());
                            // The provider name is saved only after the server accepts the login,
                            // and before the token is stored.
                            setLastLoggedInProvider(providerName);
                            setAuthToken(authToken);

                            GamebaseHeartbeat.getInstance().start();
                        } else {
                            Logger.v(TAG, "Request idpLogin failed (" + response.getResponseData() + ")");
                            exception = newErrorByResponse(DOMAIN, AuthAPIID.IDP_LOGIN, response);

                            // Clears the local session and signs out of the provider that was just
                            // used, so no half-logged-in provider state remains.
                            clearAuthToken();
                            mAuthProviderManager.logout(providerName);

                            switch (exception.getCode()) {
                                case GamebaseError.BANNED_MEMBER:
                                    // Ban handling matches loginForLastLoggedIn: record the ban,
                                    // then either show the popup and return, or fall through to
                                    // the callback.
                                    setBanInfo(authToken);
                                    if (mEnableBanPopup == true) {
                                        showBanPopup(activity, exception, callback);
                                        return;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCallback(authToken, exception);
                    }
                }
            };

            /* Callback from IdP's login result */
            final GamebaseDataCallback<AuthProviderCredential> loginCallback = new
                    GamebaseDataCallback<AuthProviderCredential>() {
                // Second step of the chain: runs after the provider's own login UI completes and
                // carries the provider credential.
                @Override
                public void onCallback(AuthProviderCredential credential, GamebaseException exception) {
                    if (exception == null) {
                        Logger.d(TAG, "Login to provider successful");

                        /* Request server for login with IdP tokens */
                        setBanInfo(null);
                        // The provider credential, not a stored token, is sent to the server
                        // together with the provider configuration.
                        AuthClient.requestIdpLogin(providerConfiguration, credential, requestCallback);
                    } else {
                        Logger.d(TAG, "Login to provider fail");

                        // A provider-side failure, including a user cancel if the provider reports
                        // one as an exception, goes straight to the caller with no server request.
                        if (callback != null) {
                            callback.onCallback(null, exception);
                        }
                    }
                }
            };

            // First step of the chain: only a playable status moves on to the provider login.
            GamebaseDataCallback<LaunchingStatus> launchingStatusCallback = new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus launchingStatus, GamebaseException exception) {
                    if (exception == null) {
                        /* Check status of Gamebase launching */
                        Validate.notNull(launchingStatus, "status");

                        if (launchingStatus.isPlayable() == true) {
                            /* Login to provider */
                            mAuthProviderManager.login(activity, providerName, additionalProviderInfo, loginCallback);
                        } else {
                            GamebaseException gamebaseException = new GamebaseException(DOMAIN,
                                    launchingStatus.getCode(), launchingStatus.getMessage());

                            if (callback != null) {
                                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_NOT_PLAYABLE,
                                        gamebaseException));
                            }
                        }
                    } else {
                        // A failure to fetch the launching status is passed through unchanged.
                        if (callback != null) {
                            callback.onCallback(null, exception);
                        }
                    }
                }
            };

            // Starts the chain: refresh launching status if needed, then provider login, then
            // server IdP login, then the caller's callback.
            GamebaseLaunching.getInstance().requestGetLaunchingStatusIfNeedUpdate(launchingStatusCallback);
        }
    }

    /**
     * Login with IdP's tokens.
     *
     * <p/>Pass login result {@link AuthToken} to {@code callback}.
     * Please check {@code exception} is null that on login succeed.
     * <p/>Please call this method after Gamebase Auth is initialized.
     * You can check it by calling {@link Gamebase#isInitialized()}.
     *
     * @param activity Activity
     * @param providerCredential IdP credential
     * @param callback {@link GamebaseDataCallback}
     *
     * @see #loginForLastLoggedIn(Activity, GamebaseDataCallback)
     * @see #login(Activity, String, Map, GamebaseDataCallback)
     */
    public void login(@NonNull final Activity activity, @NonNull final AuthProviderCredential providerCredential,
                      @Nullable final GamebaseDataCallback<AuthToken> callback) {
        // The provider name is taken from the credential, so it must name a provider known to
        // AuthProviderManager.
        final String providerName = providerCredential.getProviderName();
        Logger.d(TAG, "login(" + providerName + ")");

        if (GamebaseCore.getInstance().isInitialized() == false) {
            Logger.e(TAG, "The Gamebase SDK must be initialized before calling login");

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
            }

            return;
        }

        if (isLogin() == true) {
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN,
                        GamebaseError.AUTH_IDP_LOGIN_FAILED, "You are already logged in."));
            }

            return;
        }

        final AuthProviderConfiguration providerConfiguration =
                mAuthProviderManager.getAuthProviderConfiguration(providerName);

        if (providerConfiguration == null) {
            Logger.d(TAG, "Invalid provider configuration");

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName));
            }
        } else {
            /* Callback from server request for login */
            final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
                @Override
                public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable
                GamebaseException exception) {
                    AuthToken authToken = null;

                    try {
                        authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                    } catch (Exception e) {
                        Logger.v(TAG, e.getMessage());
                    }

                    if (exception == null) {
                        Validate.notNull(response, "response");

                        if (response.isSuccess() == true) {
                            Logger.d(TAG, "Request idpLogin successful");
                            Logger.i(TAG, "authToken: " + authToken.toString());
                            // As in the other IdP login, the provider name is persisted only on
                            // server success.
                            setLastLoggedInProvider(providerName);
                            setAuthToken(authToken);

                            GamebaseHeartbeat.getInstance().start();
                        } else {
                            Logger.v(TAG, "Request idpLogin failed (" + response.getResponseData() + ")");
                            exception = newErrorByResponse(DOMAIN, AuthAPIID.IDP_LOGIN, response);

                            // A failed login still signs out of the named provider, even though
                            // this overload never logged into it here.
                            clearAuthToken();
                            mAuthProviderManager.logout(providerName);

                            switch (exception.getCode()) {
                                case GamebaseError.BANNED_MEMBER:
                                    setBanInfo(authToken);
                                    if (mEnableBanPopup == true) {
                                        showBanPopup(activity, exception, callback);
                                        return;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCallback(authToken, exception);
                    }
                }
            };

            GamebaseDataCallback<LaunchingStatus> launchingStatusCallback = new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus launchingStatus, GamebaseException exception) {
                    if (exception == null) {
                        /* Check status of Gamebase launching */
                        Validate.notNull(launchingStatus, "status");

                        if (launchingStatus.isPlayable() == true) {
                            /* Request server for login with IdP tokens */
                            setBanInfo(null);
                            // With a ready-made credential there is no provider login step; a
                            // playable status goes straight to the server request.
                            AuthClient.requestIdpLogin(providerConfiguration, providerCredential, requestCallback);
                        } else {
                            GamebaseException gamebaseException = new GamebaseException(DOMAIN,
                                    launchingStatus.getCode(), launchingStatus.getMessage());

                            if (callback != null) {
                                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_NOT_PLAYABLE,
                                        gamebaseException));
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onCallback(null, exception);
                        }
                    }
                }
            };

            GamebaseLaunching.getInstance().requestGetLaunchingStatusIfNeedUpdate(launchingStatusCallback);
        }
    }

    /**
     * Set information for account mapping with IdP.
     *
     * <p/>Pass mapping result {@link AuthToken} to {@code callback}.
     * Please check {@code exception} is null that on mapping succeed.
     * <p/>Please call this method after Gamebase Auth is initialized.
     * You can check it by calling {@link Gamebase#isInitialized()}.
     *
     * @param activity Activity
     * @param providerName IdP name
     * @param isForcing force mapping
     * @param additionalProviderInfo additional information for the IdP
     * @param callback {@link GamebaseDataCallback}
     *
     * @see #addMapping(Activity, boolean, AuthProviderCredential, GamebaseDataCallback)
     * @see #removeMapping(Activity, String, GamebaseCallback)
     */
    public void addMapping(@NonNull final Activity activity, final String providerName, final boolean isForcing,
                           @Nullable final Map<String, Object> additionalProviderInfo, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "addMapping(" + providerName + ")");
        Logger.i(TAG, "isForceMapping: " + isForcing);

        // Mapping adds a provider to the current account, so it needs both initialization and an
        // existing session.
        if (GamebaseCore.getInstance().isInitialized() == false) {
            Logger.e(TAG, "The Gamebase SDK must be initialized before calling login");

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
            }

            return;
        }

        if (isLogin() == false) {
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            }

            return;
        }

        // Captured now, so the server request uses the session as it is at call time, even if the
        // token changes while the provider login runs.
        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskSecret(accessToken));

        // Both values are checked before any provider UI is shown.
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        final AuthProviderConfiguration providerConfiguration =
                mAuthProviderManager.getAuthProviderConfiguration(providerName);

        if (providerConfiguration == null) {
            Logger.d(TAG, "Invalid provider configuration");

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName));
            }
        } else {
            /* Callback from server request for add mapping */
            final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
                @Override
                public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable
                GamebaseException exception) {
                    // Stays null on any failure, so the caller gets a token only on success.
                    AuthToken authToken = null;

                    if (exception == null) {
                        Validate.notNull(response, "response");

                        if (response.isSuccess() == true) {
                            Logger.d(TAG, "Request addMapping successful");
                            // Unlike the login callbacks, parsing happens only on success and
                            // outside a try.
                            authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                            Logger.i(TAG, "authToken: " + authToken.toString());
                            // Only the mapping list is copied into the current session; the user
                            // id and access token stay as they were.
                            getAuthToken().setAuthMappingList(authToken.getAuthMappingList());
                        } else {
                            Logger.v(TAG, "Request addMapping failed (" + response.getResponseData() + ")");
                            // A rejected mapping signs out of the newly used provider but keeps
                            // the current Gamebase session.
                            mAuthProviderManager.logout(providerName);
                            exception = newErrorByResponse(DOMAIN, AuthAPIID.ADD_MAPPING, response);
                        }
                    }

                    if (callback != null) {
                        callback.onCallback(authToken, exception);
                    }
                }
            };

            /* Callback from IdP's login result */
            final GamebaseDataCallback<AuthProviderCredential> loginCallback = new
                    GamebaseDataCallback<AuthProviderCredential>() {
                @Override
                public void onCallback(AuthProviderCredential credential, GamebaseException exception) {
                    if (exception == null) {
                        Logger.d(TAG, "Login to provider successful");

                        /* Request server for adding mapping to user's account */
                        setBanInfo(null);
                        AuthClient.requestAddMapping(userId, accessToken, isForcing, providerConfiguration,
                                credential, requestCallback);
                    } else {
                        Logger.d(TAG, "Login to provider fail");

                        if (callback != null) {
                            callback.onCallback(null, exception);
                        }
                    }
                }
            };

            /* Check status of Gamebase launching */
            LaunchingStatus status = GamebaseLaunching.getInstance().getLaunchingStatus();
            Validate.notNull(status, "status");

            if (status.isPlayable() == true) {
                // Provider login comes first. Its credential then reaches requestAddMapping
                // through loginCallback.
                mAuthProviderManager.login(activity, providerName, additionalProviderInfo, loginCallback);
            } else {
                GamebaseException gamebaseException = new GamebaseException(DOMAIN, status.getCode(), status.getMessage());

                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_NOT_PLAYABLE,
                            gamebaseException));
                }
            }
        }
    }

    /**
     * Set information with IdP tokens for account mapping with IdP.
     *
     * <p/>Pass mapping result {@link AuthToken} to {@code callback}.
     * Please check {@code exception} is null that on mapping succeed.
     * <p/>Please call this method after Gamebase Auth is initialized.
     * You can check it by calling {@link Gamebase#isInitialized()}.
     *
     * @param activity Activity
     * @param isForcing force mapping
     * @param providerCredential IdP credential
     * @param callback {@link GamebaseDataCallback}
     *
     * @see #addMapping(Activity, String, boolean, Map, GamebaseDataCallback)
     * @see #removeMapping(Activity, String, GamebaseCallback)
     */
    public void addMapping(@NonNull final Activity activity, final boolean isForcing, @NonNull final AuthProviderCredential
            providerCredential, @Nullable final GamebaseDataCallback<AuthToken> callback) {

        // Provider name from the credential; it selects the provider configuration sent with the
        // mapping request.
        final String providerName = providerCredential.getProviderName();
        Logger.d(TAG, "addMapping(" + providerName + ")");
        Logger.i(TAG, "isForceMapping: " + isForcing);

        if (GamebaseCore.getInstance().isInitialized() == false) {
            Logger.e(TAG, "The Gamebase SDK must be initialized before calling login");

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
            }

            return;
        }

        if (isLogin() == false) {
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            }

            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskSecret(accessToken));

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        final AuthProviderConfiguration providerConfiguration =
                mAuthProviderManager.getAuthProviderConfiguration(providerName);

        if (providerConfiguration == null) {
            Logger.d(TAG, "Invalid provider configuration");

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName));
            }
        } else {
            /* Callback from server request for addMapping */
            final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
                @Override
                public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable
                GamebaseException exception) {
                    AuthToken authToken = null;

                    if (exception == null) {
                        Validate.notNull(response, "response");

                        if (response.isSuccess() == true) {
                            Logger.d(TAG, "Request addMapping successful");
                            authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                            Logger.i(TAG, "authToken: " + authToken.toString());
                            // Same merge as the other overload: only the mapping list of the
                            // session is replaced.
                            getAuthToken().setAuthMappingList(authToken.getAuthMappingList());
                        } else {
                            Logger.v(TAG, "Request addMapping failed (" + response.getResponseData() + ")");
                            // Signs out of the credential's provider on failure, leaving the main
                            // session in place.
                            mAuthProviderManager.logout(providerName);
                            exception = newErrorByResponse(DOMAIN, AuthAPIID.ADD_MAPPING, response);
                        }
                    }

                    if (callback != null) {
                        callback.onCallback(authToken, exception);
                    }
                }
            };

            /* Check status of Gamebase launching */
            LaunchingStatus status = GamebaseLaunching.getInstance().getLaunchingStatus();
            Validate.notNull(status, "status");

            if (status.isPlayable() == true) {
                /* Request server for adding mapping to user's account */
                setBanInfo(null);
                // isForcing is passed through to the server; the client does no extra handling for
                // it.
                AuthClient.requestAddMapping(userId, accessToken, isForcing, providerConfiguration, providerCredential,
                        requestCallback);
            } else {
                GamebaseException gamebaseException = new GamebaseException(DOMAIN, status.getCode(), status.getMessage());

                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_NOT_PLAYABLE,
                            gamebaseException));
                }
            }
        }
    }

    /**
     * Remove information with IdP for account mapping with IdP.
     *
     * <p/>Pass the result to {@code callback}.
     * Please check {@code exception} is null that on removing succeed.
     * <p/>Please call this method after Gamebase Auth is initialized.
     * You can check it by calling {@link Gamebase#isInitialized()}.
     *
     * @param activity Activity
     * @param providerName IdP name
     * @param callback {@link GamebaseCallback}
     *
     * @see #addMapping(Activity, String, boolean, Map, GamebaseDataCallback)
     * @see #addMapping(Activity, boolean, AuthProviderCredential, GamebaseDataCallback)
     */
    public void removeMapping(@NonNull final Activity activity, final String providerName,
                              @Nullable final GamebaseCallback callback) {
        Logger.d(TAG, "removeMapping(" + providerName + ")");

        if (GamebaseCore.getInstance().isInitialized() == false) {
            Logger.e(TAG, "The Gamebase SDK must be initialized before calling login");

            if (callback != null) {
                callback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
            }

            return;
        }

        // Removing a mapping needs a session, but unlike the add path there is no launching-status
        // check.
        if (isLogin() == false) {
            if (callback != null) {
                callback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            }

            return;
        }

        // Read only for logging; the request uses the providerName argument.
        final String lastLoggedInProvider = getLastLoggedInProvider();
        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "lastLoggedInProvider: " + lastLoggedInProvider);
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskSecret(accessToken));

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        /* Callback from server request for removeMapping */
        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable
            GamebaseException exception) {
                if (exception == null) {
                    Validate.notNull(response, "response");

                    if (response.isSuccess() == true) {
                        Logger.d(TAG, "Request removeMapping successful");

                        // Parsing happens only on success. The returned mapping list replaces the
                        // one in the session, as in addMapping.
                        AuthToken authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                        Logger.i(TAG, "authToken: " + authToken.toString());
                        getAuthToken().setAuthMappingList(authToken.getAuthMappingList());

                        // The provider is signed out only after the server confirms the mapping
                        // was removed, so a failed removal leaves it signed in.
                        mAuthProviderManager.logout(providerName);
                    } else {
                        Logger.v(TAG, "Request removeMapping failed (" + response.getResponseData() + ")");
                        // On failure the session and provider state are left untouched.
                        exception = newErrorByResponse(DOMAIN, AuthAPIID.REMOVE_MAPPING, response);
                    }
                }

                if (callback != null) {
                    callback.onCallback(exception);
                }
            }
        };

        /* Request server for removing mapping to user's account */
        AuthClient.requestRemoveMapping(providerName, userId, accessToken, requestCallback);
    }

    /**
     * Logout with IdP.
     *
     * <p/>Pass the result to {@code callback}.
     *
     * @param activity Activity
     * @param callback {@link GamebaseCallback}
     */
    public void logout(@NonNull Activity activity, @Nullable final GamebaseCallback callback) {
        Logger.d(TAG, "logout()");

        if (GamebaseCore.getInstance().isInitialized() == false) {
            if (callback != null) {
                callback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
            }

            return;
        }

        // Logout without a session reports NOT_LOGGED_IN and sends no request.
        if (isLogin() == false) {
            if (callback != null) {
                callback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            }

            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskSecret(accessToken));

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable
            GamebaseException exception) {
                // A server-side failure is only logged. The callback below still reports success.
                if (exception == null) {
                    Validate.notNull(response, "response");

                    if (response.isSuccess() == true) {
                        Logger.d(TAG, "Request logout successful");
                    } else {
                        /* even if logout failed, delete auth info */
                        Logger.v(TAG, "Request logout failed (" + response.getResponseData() + ")");
                    }
                }

                // Runs for every outcome, including a transport exception, so the local session
                // always ends and the heartbeat stops.
                clearAuthToken();
                // The no-argument overload is used here, unlike the per-provider logout calls in
                // the login flows.
                mAuthProviderManager.logout();

                GamebaseHeartbeat.getInstance().stop();

                if (callback != null) {
                    // The callback always receives null, even when the server request failed.
                    callback.onCallback(null);
                }
            }
        };

        /* Request server for logout */
        AuthClient.requestLogout(userId, accessToken, requestCallback);
    }

    /**
     * Delete account.
     *
     * <p/>Pass the result to {@code callback}.
     * Please check {@code exception} is null that on withdraw succeed.
     *
     * @param activity Activity
     * @param callback {@link GamebaseCallback}
     */
    public void withdraw(@NonNull Activity activity, @Nullable final GamebaseCallback callback) {
        Logger.d(TAG, "withdraw()");

        if (GamebaseCore.getInstance().isInitialized() == false) {
            Logger.e(TAG, "The Gamebase SDK must be initialized before calling login");

            if (callback != null) {
                callback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
            }

            return;
        }

        if (isLogin() == false) {
            if (callback != null) {
                callback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            }

            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskSecret(accessToken));

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");


        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable
            GamebaseException exception) {
                if (exception == null) {
                    Validate.notNull(response, "response");

                    // A member the server already reports as withdrawn counts as success, so local
                    // state is still cleared and the callback gets no error.
                    if (response.isSuccess() == true || response.getResultCode() == GamebaseServerError.MEMBER_ALREADY_WITHDRAWN) {
                        Logger.d(TAG, "Request withdraw successful");

                        clearAuthToken();
                        // Provider state is withdrawn as well as the local token cleared.
                        mAuthProviderManager.withdraw();

                        GamebaseHeartbeat.getInstance().stop();
                    } else {
                        Logger.v(TAG, "Request withdraw failed (" + response.getResponseData() + ")");
                        // On failure the session stays active and the caller gets the converted
                        // server error.
                        exception = newErrorByResponse(DOMAIN, AuthAPIID.WITHDRAW, response);
                    }
                }

                if (callback != null) {
                    callback.onCallback(exception);
                }
            }
        };

        /* Request server for withdrawing user's account */
        AuthClient.requestWithdraw(userId, accessToken, requestCallback);
    }

    /**
     * Create a new Gamebase error using domain, api and server result.
     */
    private GamebaseException newErrorByResponse(String domain, String apiName, WebSocketResponse response) {
        // The transaction id travels in the extra map, so callers can relate the error to the
        // server request.
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("transactionId", response.getTransactionId());

        return GamebaseError.newErrorByServerError(domain, apiName, response.getResultCode(),
                                                   response.getResultMessage(), extra);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager is null before initialize, so the result is forwarded only once it exists.
        if (null != mAuthProviderManager) {
            mAuthProviderManager.onActivityResult(requestCode, resultCode, data);
        }

        // The popup also receives results, for screens it may have opened.
        if (null != mSystemPopup) {
            mSystemPopup.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Load last logged in provider name
     *
     * @return Provider name
     */
    private static String loadLastLoggedInProviderName() {
        Logger.d(TAG, "loadLastLoggedInProviderName()");

        // Returns null when no provider name was ever saved.
        return PreferencesUtil.getString(AUTH_LAST_LOGGED_IN_IDP, null);
    }

    /**
     * Save Gamebase token
     *
     * @param gamebaseToken Gamebase token
     */
    private static void saveGamebaseToken(AuthGamebaseToken gamebaseToken) {
        Logger.d(TAG, "saveGamebaseToken()");

        // Overwrites the stored value each time. Passing an empty token replaces any earlier saved
        // token.
        PreferencesUtil.putString(AUTH_GAMEBASE_TOKEN, gamebaseToken.toJsonString());
    }

    /**
     * Load Gamebase token
     *
     * @return Gamebase token
     */
    @NonNull
    private static AuthGamebaseToken loadGamebaseToken() {
        Logger.d(TAG, "loadGamebaseToken()");

        String gamebaseTokenString = PreferencesUtil.getString(AUTH_GAMEBASE_TOKEN, null);

        Logger.i(TAG, "Gamebase token from preference: " + maskSecret(gamebaseTokenString));

        AuthGamebaseToken gamebaseToken = null;

        // A missing or empty preference gives a new AuthGamebaseToken, so initialize always has an
        // object to set.
        if (TextUtils.isEmpty(gamebaseTokenString) == false) {
            gamebaseToken = ValueObject.fromJson(gamebaseTokenString, AuthGamebaseToken.class);
        } else {
            gamebaseToken = new AuthGamebaseToken();
        }

        return gamebaseToken;
    }

    /**
     * Get user's auth info
     *
     * @return current auth token, created if absent
     */
    @NonNull
    private AuthToken getAuthToken() {
        // Creates an empty token lazily, so callers can chain getters without null checks even
        // before initialize.
        if (mAuthToken == null) {
            mAuthToken = new AuthToken();
        }

        return mAuthToken;
    }

    /**
     * Set user's auth info
     *
     * @param authToken {@link AuthToken}
     */
    private void setAuthToken(@Nullable AuthToken authToken) {
        // A null argument means clear: the session becomes a new AuthToken.
        if (authToken != null) {
            mAuthToken = authToken;
        } else {
            mAuthToken = new AuthToken();
        }

        // Persists on every call, so both a new login and a clear update the stored Gamebase
        // token.
        saveGamebaseToken(mAuthToken.getGamebaseToken());
    }

    /**
     * Clear user's auth info from preference
     */
    private void clearAuthToken() {
        Logger.d(TAG, "clearAuthToken()");

        // Clears only the token. The last provider name and ban info are left as they are.
        setAuthToken(null);
    }

    /**
     * Get last logged in provider name
     *
     * @return provider name
     */
    public String getLastLoggedInProvider() {
        return mLastLoggedInProvider;
    }

    /**
     * Set last logged in provider
     *
     * @param providerName identity provider name
     */
    private void setLastLoggedInProvider(String providerName) {
        Logger.d(TAG, "setLastLoggedInProvider()");

        // Saved to preferences first, then kept in memory, so a later initialize sees the same
        // value.
        PreferencesUtil.putString(AUTH_LAST_LOGGED_IN_IDP, providerName);

        mLastLoggedInProvider = providerName;
    }

    /**
     * Get user's ID
     *
     * @return user ID
     */
    public String getUserId() {
        return getAuthToken().getUserId();
    }

    /**
     * Get access token
     *
     * @return access token
     */
    public String getAccessToken() {
        return getAuthToken().getAccessToken();
    }

    /**
     * Get list of auth mapped
     *
     * @return List of Auth Mapped
     */
    public List<String> getMappingList() {
        // Returns the mapping keys held in the current token; this list is updated by addMapping
        // and removeMapping.
        return getAuthToken().getAuthMappingInfoKeyList();
    }

    public String getAuthProviderUserId(@NonNull String providerName) {
        // Returns null before initialize, when no provider manager exists yet.
        return (null != mAuthProviderManager) ? mAuthProviderManager.getUserId(providerName) : null;
    }

    public String getAuthProviderAccessToken(@NonNull String providerName) {
        return (null != mAuthProviderManager) ? mAuthProviderManager.getAccessToken(providerName) : null;
    }

    public AuthProviderProfile getAuthProviderProfile(@NonNull String providerName) {
        return (null != mAuthProviderManager) ? mAuthProviderManager.getProfile(providerName) : null;
    }


    /**
     * Issue transfer key for auth transfer
     *
     * @param expiresIn expires in
     * @param callback callback
     */
    public void issueTransferKey(long expiresIn, final GamebaseDataCallback<TransferKeyInfo> callback) {
        Logger.d(TAG, "issueTransferKey(" + expiresIn + ")");

        // Uses Gamebase.isInitialized, whereas the other flows check GamebaseCore.
        if (Gamebase.isInitialized() == false) {
            GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
            Logger.w(TAG, exception.getMessage());

            if (callback != null) {
                callback.onCallback(null, exception);
            }

            return;
        }

        // A transfer key can only be issued for an existing session, because the request is
        // authorized with its user id and access token.
        if (isLogin() == false) {
            GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
            Logger.w(TAG, exception.getMessage());

            if (callback != null) {
                callback.onCallback(null, exception);
            }

            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskSecret(accessToken));

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response,
                                    @Nullable GamebaseException exception) {

                TransferKeyInfo transferKeyData = null;

                if (exception == null) {
                    Validate.notNull(response, "response");

                    if (response.isSuccess() == true) {
                        Logger.d(TAG, "Request issueTransferKey successful");

                        try {
                            // The key data is read from the response's transfer field, not its
                            // main response data.
                            transferKeyData = ValueObject.fromJson(response.getTransfer().toString(),
                                    TransferKeyInfo.class);
                        } catch (Exception e) {
                            Logger.e(TAG, "An exception occurred from request issueTransferKey : " + e.getMessage());
                            // A parse failure becomes INVALID_JSON_FORMAT with the cause attached,
                            // and the caller gets null data.
                            exception = GamebaseError.newError(DOMAIN, GamebaseError.INVALID_JSON_FORMAT, e);
                        }
                    } else {
                        Logger.v(TAG, "Request issueTransferKey failed (" + response.getResponseData() + ")");
                        // expiresIn is only forwarded to the server; the client does no range
                        // check.
                        exception = newErrorByResponse(DOMAIN, AuthAPIID.ISSUE_TRANSFER_KEY, response);
                    }
                }

                if (callback != null) {
                    callback.onCallback(transferKeyData, exception);
                }
            }
        };

        AuthClient.requestIssueTransferKey(expiresIn, userId, accessToken, requestCallback);
    }

    /**
     * Tests whether the string matches the Regex pattern.
     *
     * @param testString   The original string to check
     * @param patternString The pattern string to search for
     * @return true(if the contents of matches the pattern), false(contents of does not match the pattern or fail)
     */
    private static boolean isRegexMatchedString(String testString, String patternString) {
        boolean result = false;

        // A null input is never a match.
        if (testString != null) {
            Pattern pattern = Pattern.compile(patternString);
            Matcher matcher = pattern.matcher(testString);

            String found = null;

            // Matches only when the first match found covers the whole input. For example, pattern
            // [0-9]+ on "12a" finds "12", which is not equal to "12a", so the result is false.
            if (matcher.find()) {
                found = matcher.group();
            }

            result = (found != null) && (testString.equals(found));
        }

        return result;
    }

    /**
     * Request the transfer authentication with linked guest authentication
     *
     * @param transferKey The transferKey
     * @param callback callback
     */
    public void requestTransfer(String transferKey, final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "requestTransfer(" + maskSecret(transferKey) + ")");

        if (Gamebase.isInitialized() == false) {
            GamebaseException exception = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
            Logger.w(TAG, exception.getMessage());

            if (callback != null) {
                callback.onCallback(null, exception);
            }

            return;
        }

        // The key must be exactly 8 letters or digits. For example, "ab12CD34" passes, while
        // "ab12CD3" (7 characters) or "ab12-D34" fails.
        if (isRegexMatchedString(transferKey, "^[a-zA-Z0-9]{8}$") == false) {
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(DOMAIN,
                                          GamebaseError.INVALID_PARAMETER, "Transfer key must satisfy " +
                                          "8 alphanumeric characters.");
            Logger.w(TAG, exception.getMessage());

            if (callback != null) {
                callback.onCallback(null, exception);
            }

            return;
        }

        // Transfer is allowed when there is no session, or when the session came from the guest
        // provider. The provider name is compared ignoring case.
        boolean isLogin = isLogin();
        if (isLogin == true && getLastLoggedInProvider().equalsIgnoreCase(AuthProvider.GUEST) == false) {
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(DOMAIN,
                                          GamebaseError.NOT_GUEST_OR_HAS_OTHERS, getLastLoggedInProvider());
            Logger.w(TAG, exception.getMessage());

            if (callback != null) {
                callback.onCallback(null, exception);
            }

            return;
        }


        // A transfer always logs in through the guest provider, so its configuration must exist.
        final String providerName = AuthProvider.GUEST;
        final AuthProviderConfiguration providerConfiguration = mAuthProviderManager.getAuthProviderConfiguration(providerName);

        if (providerConfiguration == null) {
            Logger.d(TAG, "Invalid provider configuration");

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName));
            }

            return;
        }

        // When there is no session the access token stays null, and the request is made without
        // one.
        String accessToken = null;
        if (isLogin == true && getAuthToken() != null) {
            accessToken = getAuthToken().getAccessToken();
        }

        Logger.i(TAG, "access token: " + maskSecret(accessToken));

        // Read through a static call on AuthProviderManager, not through the mAuthProviderManager
        // instance.
        String guestIdPAccessToken = AuthProviderManager.getGuestIdPAccessToken();
        Logger.i(TAG, "Guest IdP access token: " + maskSecret(guestIdPAccessToken));

        // Wraps the guest provider's token as the credential for the transfer-login request.
        final AuthProviderCredential providerCredential = new AuthProviderCredential(providerName, guestIdPAccessToken, null);

        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response,
                                    @Nullable GamebaseException exception) {
                AuthToken authToken = null;

                try {
                    // Parsed before the exception check, so a null response leaves authToken null
                    // instead of crashing.
                    authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                if (exception == null) {
                    Validate.notNull(response, "response");

                    if (response.isSuccess() == true) {
                        Logger.d(TAG, "Request requestTransfer successful");
                        Logger.i(TAG, "authToken: " + authToken.toString());
                        // A successful transfer makes guest the last provider and replaces the
                        // session with the transferred account.
                        setLastLoggedInProvider(providerName);
                        setAuthToken(authToken);

                        GamebaseHeartbeat.getInstance().start();
                    } else {
                        Logger.v(TAG, "Request requestTransfer failed (" + response.getResponseData() + ")");
                        // Unlike the login flows, a failed transfer does not clear the current
                        // session.
                        exception = newErrorByResponse(DOMAIN, AuthAPIID.TRANSFER_KEY_WITH_IDP_LOGIN, response);
                    }
                } else if (exception.getCode() == GamebaseError.SOCKET_RESPONSE_TIMEOUT) {
                    GamebaseWebSocket.getInstance().disconnect();
                }

                if (callback != null) {
                    callback.onCallback(authToken, exception);
                }
            }
        };

        // The transfer key, the optional current access token and the guest credential go together
        // in one server request.
        AuthClient.requestTransferKeyWithIdPLogin(transferKey, accessToken, providerConfiguration, providerCredential, requestCallback);
    }
}
