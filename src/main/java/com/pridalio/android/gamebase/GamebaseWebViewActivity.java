/*
 * Web view activity that reports each custom-scheme URL to GamebaseWebView's scheme callback, then
 * lets the base class decide handling.
 */
package com.pridalio.android.gamebase;

import android.webkit.WebView;

import com.pridalio.android.gamebase.base.webview.WebViewActivity;

public class GamebaseWebViewActivity extends WebViewActivity {
    @Override
    protected boolean shouldHandleCustomScheme(WebView webView, String url) {
        GamebaseWebView.shouldHandleCustomSchemeForEvent(webView, url);
        return super.shouldHandleCustomScheme(webView, url);
    }
}
