/*
 * Exposes the SDK's public entry points as static methods that keep no state of their own. Each
 * call forwards to a singleton reached through getInstance(), such as core, auth, purchase, push,
 * launching, network, system info, server push or observer managers, or to static helpers such as
 * GamebaseWebView, SimpleToast and PermissionsUtil. Methods that take a provider name lowercase it
 * before forwarding, so name-based calls reach the auth singleton in lowercase. Nested static
 * classes group the web view, network, purchase, push, launching and utility calls.
 * onActivityResult passes one result to the auth, launching and web view handlers in that order.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.AuthBanInfo;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TransferKeyInfo;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.LaunchingOnUpdateListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;

import java.util.List;
import java.util.Map;

/**
 * Every member is static and delegates, and nothing here caches results, so each getter reads the
 * current value from its singleton at call time.
 */
public final class Gamebase {
    public static void initialize(final Activity activity, final GamebaseConfiguration configuration,
                                  @Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        // The nullable callback receives a LaunchingInfo result from GamebaseCore, and the
        // activity and configuration pass through unchanged.
        GamebaseCore.getInstance().initialize(activity, configuration, callback);
    }

    public static boolean isInitialized() {
        return GamebaseCore.getInstance().isInitialized();
    }


    /**
     * GamebaseException의 결과값 처리를 위한 함수
     *
     * @param exception  확인하고자 하는 GamebaseException 객체
     * @return true면 정상처리, false이면 비정상적인 상황
     */
    public static boolean isSuccess(GamebaseException exception) {
        // A null exception counts as success, so a callback that reports success by passing null
        // gives true. An exception whose code equals GamebaseError.SUCCESS also gives true, and
        // any other code gives false.
        return exception == null || exception.getCode() == GamebaseError.SUCCESS;
    }
    
    public static void activeApp(final Context applicationContext) {
        GamebaseCore.getInstance().activeApp(applicationContext);
    }

    public static void login(final @NonNull Activity activity, final String providerName,
                             final @Nullable Map<String, Object> additionalInfo, final @Nullable GamebaseDataCallback<AuthToken> callback) {
        // The provider name is lowercased here, so "Google" and "google" select the same provider.
        // A null name throws NullPointerException at this call before anything is forwarded.
        GamebaseAuth.getInstance().login(activity, providerName.toLowerCase(), additionalInfo, callback);
    }

    public static void login(final @NonNull Activity activity, final String providerName,
                             final @Nullable GamebaseDataCallback<AuthToken> callback) {
        // Same as the overload above without additional info: null is forwarded in its place.
        GamebaseAuth.getInstance().login(activity, providerName.toLowerCase(), null, callback);
    }

    public static void login(final @NonNull Activity activity, final @NonNull Map<String, Object> credentialInfo,
                             final @Nullable GamebaseDataCallback<AuthToken> callback) {
        // The credential map is wrapped as given, and this method lowercases nothing, unlike the
        // name-based overloads.
        AuthProviderCredential credential = new AuthProviderCredential(credentialInfo);
        GamebaseAuth.getInstance().login(activity, credential, callback);
    }

    public static void loginForLastLoggedInProvider(final @NonNull Activity activity,
                                                    final @Nullable GamebaseDataCallback<AuthToken> callback) {
        // Takes no provider name; the auth singleton decides which provider is used.
        GamebaseAuth.getInstance().loginForLastLoggedIn(activity, callback);
    }

    public static void addMapping(final @NonNull Activity activity, final String providerName,
                                  final @Nullable GamebaseDataCallback<AuthToken> callback) {
        // Every addMapping overload here passes false for the boolean flag, and the name-based
        // ones lowercase the provider first, like login.
        GamebaseAuth.getInstance().addMapping(activity, providerName.toLowerCase(), false, null, callback);
    }

    public static void addMapping(final @NonNull Activity activity, final @NonNull Map<String, Object> credentialInfo,
                                  final @Nullable GamebaseDataCallback<AuthToken> callback) {
        AuthProviderCredential credential = new AuthProviderCredential(credentialInfo);
        // The credential overload takes its arguments in a different order: the flag comes before
        // the credential, and there is no provider name.
        GamebaseAuth.getInstance().addMapping(activity, false, credential, callback);
    }

    public static void addMapping(final @NonNull Activity activity, final String providerName,
                                  final @Nullable Map<String, Object> additionalInfo, final @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseAuth.getInstance().addMapping(activity, providerName.toLowerCase(), false, additionalInfo, callback);
    }

    public static void removeMapping(final @NonNull Activity activity, final String providerName,
                                     final @Nullable GamebaseCallback callback) {
        // Lowercased the same way as addMapping, so the same name string works for both calls.
        GamebaseAuth.getInstance().removeMapping(activity, providerName.toLowerCase(), callback);
    }

    public static void logout(@NonNull final Activity activity, @Nullable final GamebaseCallback callback) {
        GamebaseAuth.getInstance().logout(activity, callback);
    }

    public static void withdraw(@NonNull final Activity activity, @Nullable final GamebaseCallback callback) {
        GamebaseAuth.getInstance().withdraw(activity, callback);
    }

    public static String getUserID() {
        // These getters return whatever the auth singleton hands back and add no logic of their
        // own.
        return GamebaseAuth.getInstance().getUserId();
    }

    public static String getAccessToken() {
        return GamebaseAuth.getInstance().getAccessToken();
    }

    public static String getLastLoggedInProvider() {
        return GamebaseAuth.getInstance().getLastLoggedInProvider();
    }

    public static List<String> getAuthMappingList() {
        return GamebaseAuth.getInstance().getMappingList();
    }

    public static String getAuthProviderUserID(final @NonNull String providerName) {
        // The null check is needed because @NonNull is not enforced at run time. A null name gives
        // null here instead of a NullPointerException from toLowerCase.
        return providerName == null ? null : GamebaseAuth.getInstance().getAuthProviderUserId(providerName.toLowerCase());
    }

    public static String getAuthProviderAccessToken(final @NonNull String providerName) {
        // Same null guard and lowercasing as getAuthProviderUserID.
        return providerName == null ? null : GamebaseAuth.getInstance().getAuthProviderAccessToken(providerName.toLowerCase());
    }

    public static AuthProviderProfile getAuthProviderProfile(final @NonNull String providerName) {
        // Same null guard and lowercasing as getAuthProviderUserID.
        return providerName == null ? null : GamebaseAuth.getInstance().getAuthProviderProfile(providerName.toLowerCase());
    }

    @Deprecated
    public static AuthBanInfo getAuthBanInfo() {
        // Builds the older AuthBanInfo type by serialising the current BanInfo to JSON and parsing
        // that JSON back as AuthBanInfo, so the two types are linked only through their JSON form.
        AuthBanInfo authBanInfo;
        try {
            BanInfo result = GamebaseAuth.getInstance().getBanInfo();
            // When there is no ban info, this returns null without any parsing.
            authBanInfo = null == result ? null : ValueObject.fromJson(result.toJsonString(), AuthBanInfo.class);
        } catch (Exception e) {
            // Any failure in serialising or parsing is swallowed: the stack trace is printed and
            // the caller gets null, the same as when there is no ban info.
            authBanInfo = null;
            e.printStackTrace();
        }
        return authBanInfo;
    }

    public static BanInfo getBanInfo() {
        // Returns the BanInfo directly, without the JSON conversion that getAuthBanInfo performs.
        return GamebaseAuth.getInstance().getBanInfo();
    }

    public static void issueTransferKey(long expiresIn, GamebaseDataCallback<TransferKeyInfo> callback) {
        // expiresIn is forwarded unchanged; this method applies no range check.
        GamebaseAuth.getInstance().issueTransferKey(expiresIn, callback);
    }

    public static void requestTransfer(String transferKey, GamebaseDataCallback<AuthToken> callback) {
        // The transfer key string is forwarded as given, and the result arrives as an AuthToken in
        // the callback.
        GamebaseAuth.getInstance().requestTransfer(transferKey, callback);
    }

    /**
     * Groups the web view calls, each of which forwards to a static method of GamebaseWebView, so
     * there is no instance to create.
     */
    public static final class WebView {
        /**
         * 인앱 기본 웹브라우저를 오픈한다.
         *
         * @param activity 호출 컨텍스트
         * @param url 열고자 하는 웹브라우저 주소
         */
        public static void openWebBrowser(@NonNull final Activity activity, @NonNull String url) {
            GamebaseWebView.openWebBrowser(activity, url);
        }

        /**
         * 인앱 기본 웹브라우저를 오픈한다.
         *
         * @See openWebBrowser
         *
         * @param activity 호출 컨텍스트
         * @param url 열고자 하는 웹브라우저 주소
         */
        @Deprecated
        public static void showWebBrowser(@NonNull final Activity activity, @NonNull String url) {
            // Makes exactly the same call as openWebBrowser.
            GamebaseWebView.openWebBrowser(activity, url);
        }

        /**
         * 웹뷰를 팝업창형태로 띄운다.
         *
         * @param activity 호출 컨텍스트
         * @param url 열고자 하는 웹브라우저 주소
         */
        public static void showWebView(@NonNull final Activity activity, @NonNull String url) {
            // Passes null for the configuration, the close callback, the scheme list and the event
            // callback, so every shorter overload ends in the six-argument form below.
            showWebView(activity, url, null, null, null, null);
        }

        /**
         * 웹뷰를 팝업창형태로 띄운다.
         *
         * @param activity 호출 컨텍스트
         * @param url 열고자 하는 웹브라우저 주소
         * @param configuration 웹뷰 제어를 위한 환경구성 정보
         */
        public static void showWebView(@NonNull final Activity activity, @NonNull String url,
                @NonNull GamebaseWebViewConfiguration configuration) {
            // Supplies the configuration but still passes null for the close callback, scheme list
            // and event callback.
            showWebView(activity, url, configuration, null, null, null);
        }

        /**
         * 웹뷰를 팝업창형태로 띄운다.
         *
         * @param activity 호출 컨텍스트
         * @param url 열고자 하는 웹브라우저 주소
         * @param configuration 웹뷰 제어를 위한 환경구성 정보
         * @param onCloseCallback 웹뷰 종료시 처리할 콜백 정보
         * @param schemeList 적용할 Custom Scheme 목록
         * @param onEvent Custom Scheme 이벤트 콜백 정보
         */
        public static void showWebView(@NonNull final Activity activity, @NonNull String url,
                @NonNull GamebaseWebViewConfiguration configuration, GamebaseCallback onCloseCallback,
                List<String> schemeList, GamebaseDataCallback<String> onEvent) {
            // The only overload that reaches GamebaseWebView; all six arguments pass through
            // unchanged.
            GamebaseWebView.showWebView(activity, url, configuration, onCloseCallback, schemeList, onEvent);
        }

        /**
         * 웹뷰를 닫는다.
         *
         * @param activity 호출 컨텍스트
         */
        public static void closeWebView(@NonNull final Activity activity) {
            GamebaseWebView.closeWebView(activity);
        }
    }

    /**
     * Network status comes from the GamebaseNetworkManager singleton at the time of each call.
     */
    public static final class Network {
        public static boolean isConnected() {
            return GamebaseNetworkManager.getInstance().isConnected();
        }

        public static int getType() {
            return GamebaseNetworkManager.getInstance().getType();
        }

        public static String getTypeName() {
            return GamebaseNetworkManager.getInstance().getTypeName();
        }

        @Deprecated
        public static boolean addOnChangedStatusListener(NetworkManager.OnChangedStatusListener listener) {
            // The boolean is handed back unchanged from the manager's register call, and the
            // remove method below mirrors it.
            return GamebaseNetworkManager.getInstance().registerOnChangedStatusListener(listener);
        }

        @Deprecated
        public static boolean removeOnChangedStatusListener(NetworkManager.OnChangedStatusListener listener) {
            return GamebaseNetworkManager.getInstance().unregisterOnChangedStatusListener(listener);
        }
    }

    /**
     * Both store code methods go to the same GamebaseSystemInfo singleton.
     */
    public static final class Purchase {
        public static String getStoreCode() {
            return GamebaseSystemInfo.getInstance().getStoreCode();
        }

        public static void setStoreCode(final String storeCode) {
            GamebaseSystemInfo.getInstance().setStoreCode(storeCode);
        }

        public static void requestPurchase(final @NonNull Activity activity, final long itemSeq,
                                           final @NonNull GamebaseDataCallback<PurchasableReceipt> callback) {
            // All purchase methods return void, so their results come only through the required
            // callback.
            GamebasePurchase.getInstance().requestPurchase(activity, itemSeq, callback);
        }

        public static void requestItemListOfNotConsumed(final @NonNull Activity activity,
                                                        final @NonNull GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            GamebasePurchase.getInstance().requestItemListOfNotConsumed(activity, callback);
        }

        public static void requestRetryTransaction(@NonNull final Activity activity,
                                                   @NonNull final GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
            GamebasePurchase.getInstance().requestRetryTransaction(activity, callback);
        }

        public static void requestItemListPurchasable(final @NonNull Activity activity,
                                                      final @NonNull GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebasePurchase.getInstance().requestItemListPurchasable(activity, callback);
        }

        public static void requestItemListAtIAPConsole(final @NonNull Activity activity,
                                                       final @NonNull GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebasePurchase.getInstance().requestItemListAtIAPConsole(activity, callback);
        }
    }

    /**
     * registerPush takes a PushConfiguration and queryPush hands one back through its callback, so
     * both calls share that type.
     */
    public static final class Push {
        public static void registerPush(final @NonNull Activity activity, final @NonNull PushConfiguration configuration,
                                        final @NonNull GamebaseCallback callback) {
            GamebasePush.getInstance().registerPush(activity, configuration, callback);
        }

        public static void queryPush(final @NonNull Activity activity, final @NonNull GamebaseDataCallback<PushConfiguration> callback) {
            GamebasePush.getInstance().queryPush(activity, callback);
        }
    }

    public static final class Launching {
        public static LaunchingInfo getLaunchingInformations() {
            return GamebaseLaunching.getInstance().getLaunchingInfo();
        }

        public static int getLaunchingStatus() {
            // The int status code from GamebaseLaunching is returned as is.
            return GamebaseLaunching.getInstance().getLaunchingStatusCode();
        }

        @Deprecated
        public static boolean addOnUpdateStatusListener(LaunchingOnUpdateListener listener) {
            return GamebaseLaunching.getInstance().registerOnUpdateStatusListener(listener);
        }

        @Deprecated
        public static boolean removeOnUpdateStatusListener(LaunchingOnUpdateListener listener) {
            return GamebaseLaunching.getInstance().unregisterOnUpdateStatusListener(listener);
        }
    }

    /**
     * Thin wrappers over the base UI and permission helpers that accept any Context, not only an
     * Activity.
     */
    public static final class Util {
        public static void showToast(@NonNull final Context context, @NonNull final String message, final int duration) {
            SimpleToast.showToast(context, message, duration);
        }

        public static void showAlert(@NonNull final Context context, @NonNull final String title, @NonNull final String message) {
            // Both showAlert overloads pass false as the last argument, and this one also passes
            // no click listener.
            SimpleAlertDialog.show(context, title, message, null, false);
        }

        public static void showAlert(@NonNull final Context context, @NonNull final String title, @NonNull final String message, @Nullable final DialogInterface.OnClickListener clickListener) {
            SimpleAlertDialog.show(context, title, message, clickListener, false);
        }

        public static void requestPermissions(@NonNull final Context context, @NonNull List<String> permissions,
                                              @Nullable final PermissionsUtil.RequestPermissionCallback callback) {
            // The callback may be null, and the permission list is forwarded without checks.
            PermissionsUtil.requestPermissions(context, permissions, callback);
        }

        public static boolean checkPermissions(@NonNull final Context context, @NonNull List<String> permissions) {
            return PermissionsUtil.checkPermissions(context, permissions);
        }
    }

    public static String getSDKVersion() {
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    @Deprecated
    public static String getLanguageCode() {
        // Returns the same device language code as getDeviceLanguageCode.
        return GamebaseSystemInfo.getInstance().getDeviceLanguageCode();
    }

    public static String getDeviceLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDeviceLanguageCode();
    }

    public static String getDisplayLanguageCode() {
        // Reads from GamebaseSystemInfo, while the setter below writes to DisplayLanguage, so
        // getting and setting go through different singletons.
        return GamebaseSystemInfo.getInstance().getDisplayLanguageCode();
    }

    public static void setDisplayLanguageCode(String languageCode) {
        DisplayLanguage.getInstance().setDisplayLanguageCode(languageCode);
    }

    public static String getCarrierCode() {
        return GamebaseSystemInfo.getInstance().getCarrierCode();
    }

    public static String getCarrierName() {
        return GamebaseSystemInfo.getInstance().getCarrierName();
    }

    public static String getCountryCode() {
        return GamebaseSystemInfo.getInstance().getCountryCode();
    }

    public static String getCountryCodeOfUSIM() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM();
    }

    public static String getCountryCodeOfDevice() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfDevice();
    }

    public static boolean isDebugMode() {
        return GamebaseSystemInfo.getInstance().isDebugMode();
    }

    public static void setDebugMode(final boolean enableDebug) {
        GamebaseSystemInfo.getInstance().setDebugMode(enableDebug);
    }

    public static boolean isSandbox() {
        // Sandbox status is taken from the launching singleton, not from system info.
        return GamebaseLaunching.getInstance().isSandbox();
    }

    public static void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Every result is handed to all three handlers in the order auth, launching, web view;
        // this method does no filtering by request code.
        GamebaseAuth.getInstance().onActivityResult(requestCode, resultCode, data);
        GamebaseLaunching.getInstance().onActivityResult(requestCode, resultCode, data);
        GamebaseWebView.onActivityResult(requestCode, resultCode, data);
    }

    public static void addServerPushEvent(ServerPushEvent event) {
        // Server push events and observers are held by their managers, and the add, remove and
        // removeAll methods each forward in the same way.
        GamebaseServerPushEventManager.getInstance().addServerPushEvent(event);
    }

    public static void removeServerPushEvent(ServerPushEvent event) {
        GamebaseServerPushEventManager.getInstance().removeServerPushEvent(event);
    }

    public static void removeAllServerPushEvent() {
        GamebaseServerPushEventManager.getInstance().removeAllServerPushEvent();
    }

    public static void addObserver(Observer observer) {
        GamebaseObserverManager.getInstance().addObserver(observer);
    }

    public static void removeObserver(Observer observer) {
        GamebaseObserverManager.getInstance().removeObserver(observer);
    }

    public static void removeAllObserver() {
        GamebaseObserverManager.getInstance().removeAllObserver();
    }
}
