/*
 * An Intent with setters for WebViewActivity. Each setter stores one value under a package-private
 * key, which only classes in this package, such as the activity, can name. Calling a setter again
 * overwrites the earlier value.
 */
package com.pridalio.android.gamebase.base.webview;

import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.web.WebProtocolHandler;

/**
 * The intent that opens a WebViewActivity; each setting travels as an extra.
 */
public class WebViewIntent extends Intent {

    /**
     * The handler is parcelled with the intent, so every protocol it holds has to survive
     * parcelling.
     */
    static final String EXTRA_WEB_PROTOCOL = "webProtocol";
    static final String EXTRA_URL = "url";
    static final String EXTRA_HTML = "html";
    static final String EXTRA_PAGE_TYPE_CODE = "pageTypeCode";
    static final String EXTRA_TITLE_TEXT = "titleText";
    static final String EXTRA_SCREEN_ORIENTATION = "screenOrientation";
    static final String EXTRA_NAVIGATION_BAR_COLOR = "navigationBarColor";
    static final String EXTRA_NAVIGATION_BAR_HEIGHT = "navigationBarHeight";
    static final String EXTRA_BACK_BUTTON_VISIBLE = "backButtonVisible";
    static final String EXTRA_BACK_BUTTON_IMAGE = "backButtonImageResource";
    static final String EXTRA_CLOSE_BUTTON_IMAGE = "closeButtonImageResource";
    static final String EXTRA_DEBUG_MODE = "debugMode";

    public WebViewIntent(Context context, Class<?> cls) {
        super(context, cls);
    }

    public void setWebProtocol(WebProtocolHandler handler) {
        putExtra(EXTRA_WEB_PROTOCOL, handler);
    }

    /**
     * When both a URL and HTML are set, the activity loads the URL.
     */
    public void setUrl(String url) {
        putExtra(EXTRA_URL, url);
    }

    public void setHTML(String html) {
        putExtra(EXTRA_HTML, html);
    }

    public void setPageTypeCode(String pageTypeCode) {
        putExtra(EXTRA_PAGE_TYPE_CODE, pageTypeCode);
    }

    public void setTitleText(String titleText) {
        putExtra(EXTRA_TITLE_TEXT, titleText);
    }

    /**
     * Passed as it is to setRequestedOrientation; without this call the activity keeps its default
     * orientation.
     */
    public void setScreenOrientation(int screenOrientation) {
        putExtra(EXTRA_SCREEN_ORIENTATION, screenOrientation);
    }

    public void setNavigationBarColor(int color) {
        putExtra(EXTRA_NAVIGATION_BAR_COLOR, color);
    }

    /**
     * In dp. The activity converts it with the display density and ignores values of 0 or less.
     */
    public void setNavigationBarHeight(int height) {
        putExtra(EXTRA_NAVIGATION_BAR_HEIGHT, height);
    }

    /**
     * The activity shows the back button when this was never called.
     */
    public void setBackButtonVisible(boolean visible) {
        putExtra(EXTRA_BACK_BUTTON_VISIBLE, visible);
    }

    /**
     * A resource id of 0 keeps the bundled default image; the close button image follows the same
     * rule.
     */
    public void setBackButtonImageResource(int resourceId) {
        putExtra(EXTRA_BACK_BUTTON_IMAGE, resourceId);
    }

    public void setCloseButtonImageResource(int resourceId) {
        putExtra(EXTRA_CLOSE_BUTTON_IMAGE, resourceId);
    }

    public void setIsDebugMode(boolean isDebugMode) {
        putExtra(EXTRA_DEBUG_MODE, isDebugMode);
    }
}
