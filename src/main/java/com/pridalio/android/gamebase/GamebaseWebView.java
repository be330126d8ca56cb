/*
 * Static helper that opens a URL in an external browser or in GamebaseWebViewActivity. showWebView
 * stores the close callback and a normalized scheme list in static fields, registers three web
 * protocols, and starts the activity for a result. The host's onActivityResult must forward here
 * so that the close step clears that state and reports. While the page is open, the activity
 * passes each custom-scheme URL to shouldHandleCustomSchemeForEvent, which fires the scheme
 * callback on a prefix match. Because the state is static, only one web view's callbacks are held
 * at a time, and a new showWebView overwrites them.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.constant.ActivityRequestCode;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.protocol.DismissProtocol;
import com.pridalio.android.gamebase.protocol.GetUserIdProtocol;
import com.pridalio.android.gamebase.protocol.GoBackProtocol;

import java.util.ArrayList;
import java.util.List;

final class GamebaseWebView {
    private static final String TAG = GamebaseWebView.class.getSimpleName();

    /**
     * One code is used to start, finish and recognize the web view activity's result.
     */
    private final static int WEB_REQ_CODE_OPEN_WEBVIEW = ActivityRequestCode.Gamebase.WEBVIEW;

    final static String SCHEME_POSTFIX = "://";
    /**
     * Static state shared between showWebView, the activity's scheme hook and the close step; it
     * is cleared in onClosePostProcess.
     */
    static GamebaseCallback closeEventCallback = null;
    static List<String> schemeList = null;
    static GamebaseDataCallback<String> schemeEventCallback = null;

    public static void openWebBrowser(@NonNull Activity activity, @NonNull String url) {
        // Nulls return silently despite the @NonNull annotations.
        if (activity == null || url == null) {
            return;
        }

        // startActivity throws ActivityNotFoundException when no app can handle the URI; the broad
        // catch logs it and returns.
        try {
            Uri uri = Uri.parse(url);

            if (uri != null) {
                Logger.d(TAG, String.format("openWebBrowser : %s", url));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            } else {
                Logger.d(TAG, String.format("scheme Syntax exception : %s", url));
            }
        } catch (Exception e) {
            Logger.d(TAG, String.format("Exception : %s", e.getMessage()));
        }
    }

    public static void showWebView(@NonNull Activity activity, @NonNull String url, @NonNull GamebaseWebViewConfiguration configuration, GamebaseCallback onCloseCallback,
                                   List<String> schemeList, GamebaseDataCallback<String> onSchemeEvent) {
        closeEventCallback = onCloseCallback;

        // A null scheme list leaves the stored list untouched, which is null after any earlier
        // close.
        setSchemeEvent(schemeList, onSchemeEvent);

        WebProtocolHandler protocolHandler = new WebProtocolHandler();

        // Each scheme and action pair routes matching page URLs to its protocol object inside the
        // web view.
        protocolHandler.setProtocol(DismissProtocol.SCHEME, DismissProtocol.ACTION, new DismissProtocol());
        protocolHandler.setProtocol(GoBackProtocol.SCHEME, GoBackProtocol.ACTION, new GoBackProtocol());
        protocolHandler.setProtocol(GetUserIdProtocol.SCHEME, GetUserIdProtocol.ACTION, new GetUserIdProtocol());

        WebViewIntent intent = new WebViewIntent(activity, GamebaseWebViewActivity.class);
        intent.setWebProtocol(protocolHandler);
        intent.setUrl(url);

        // Without a configuration the intent keeps WebViewIntent defaults, and the debug flag is
        // not set either.
        if (configuration != null) {
            intent.setTitleText(configuration.getTitleText());
            intent.setScreenOrientation(configuration.getScreenOrientation());
            intent.setNavigationBarColor(configuration.getNavigationBarColor());
            intent.setNavigationBarHeight(configuration.getNavigationBarHeight());
            intent.setBackButtonVisible(configuration.isBackButtonVisible());
            intent.setBackButtonImageResource(configuration.getBackButtonImageResource());
            intent.setCloseButtonImageResource(configuration.getCloseButtonImageResource());

            intent.setIsDebugMode(Gamebase.isDebugMode());
        }

        // The close callback fires only once the result reaches onActivityResult below through the
        // host activity.
        activity.startActivityForResult(intent, WEB_REQ_CODE_OPEN_WEBVIEW);
    }

    private static void setSchemeEvent(List<String> schemeList, GamebaseDataCallback<String> onSchemeEvent) {
        schemeEventCallback = onSchemeEvent;

        if (schemeList != null) {
            GamebaseWebView.schemeList = new ArrayList<>();

            for (String scheme : schemeList) {
                try {
                    Uri uri = Uri.parse(scheme);
                    String schemeOnly = uri.getScheme();

                    // A string without a scheme, such as "plain", gives a null scheme and is
                    // skipped; a null element makes Uri.parse throw and is skipped by the catch.
                    if (schemeOnly != null) {
                        if (!GamebaseWebView.schemeList.contains(schemeOnly + SCHEME_POSTFIX)) {
                            GamebaseWebView.schemeList.add(schemeOnly + SCHEME_POSTFIX);
                        } else {
                            Logger.d(TAG, String.format("already have scheme : %s", scheme));
                        }
                    } else {
                        Logger.d(TAG, String.format("scheme Syntax exception : %s", scheme));
                    }
                } catch (NullPointerException e) {
                    Logger.d(TAG, String.format("NullPointerException : %s", e.getMessage()));
                } catch (Exception e) {
                    Logger.d(TAG, String.format("Exception : %s", e.getMessage()));
                }
            }

            for (String scheme : GamebaseWebView.schemeList) {
                Logger.d(TAG, String.format("scheme add : %s", scheme));
            }
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the host can forward every result here.
        switch (requestCode) {
            case WEB_REQ_CODE_OPEN_WEBVIEW:
                onClosePostProcess(resultCode);
                break;

            default:
                break;
        }
    }

    /**
     * Any result other than RESULT_OK, including a back-press cancel, reports error code 31.
     * Scheme state and the close callback are cleared before the callback runs, so that a web
     * view it opens keeps its own.
     */
    private static void onClosePostProcess(int code) {
        Logger.d(TAG, "onClosePostProcess() " + code);

        schemeList = null;
        schemeEventCallback = null;

        GamebaseCallback callback = closeEventCallback;
        closeEventCallback = null;

        if (callback != null) {
            if (code != Activity.RESULT_OK) {
                callback.onCallback(GamebaseError.newError(TAG, GamebaseError.ANDROID_ACTIVITY_DESTROYED));
            } else {
                callback.onCallback(null);
            }
        }
    }

    public static void closeWebView(@NonNull Activity activity) {
        Logger.d(TAG, "closeWebView()");

        if (activity != null) {
            // finishActivity only affects an activity this one started with the same request code.
            activity.finishActivity(WEB_REQ_CODE_OPEN_WEBVIEW);
        }
    }

    public static void shouldHandleCustomSchemeForEvent(WebView webView, String url) {
        Logger.d(TAG, "shouldHandleCustomScheme : " + url);

        if (schemeEventCallback != null && schemeList != null) {
            for (String scheme : schemeList) {
                if (url.startsWith(scheme)) {
                    schemeEventCallback.onCallback(url, null);
                    break;
                }
            }
        }
    }
}
