package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.os.Parcelable;
import android.webkit.WebView;

/**
 * Handles one scheme://action URL that a page in the web view asks for.
 */
public interface WebProtocol extends Parcelable {
    /**
     * Return true when the URL was handled, so the web view does not load it.
     */
    boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url);
}
