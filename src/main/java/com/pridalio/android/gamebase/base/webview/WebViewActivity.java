/*
 * Hosts a WebView configured entirely from WebViewIntent extras. onCreate reads the orientation,
 * bar color and height, title, button visibility and images, and the content to load. It keeps the
 * parcelled WebProtocolHandler in a field, which the WebViewClient consults for URLs that are not
 * web or file URLs.
 */
package com.pridalio.android.gamebase.base.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;

/**
 * Shows a page with a title bar (back and close buttons). Each gamebase:// URL the page asks for
 * goes to the WebProtocolHandler the intent carries. Closing through the close button or a
 * protocol finishes with RESULT_OK; a back press with no page to go back to cancels.
 */
public class WebViewActivity extends Activity {
    private static final String TAG = WebViewActivity.class.getSimpleName();

    private WebView mWebView;
    private WebProtocolHandler mProtocolHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // The orientation is set only when the extra is present; otherwise the activity's default
        // requested orientation stays.
        if (intent.hasExtra(WebViewIntent.EXTRA_SCREEN_ORIENTATION)) {
            setRequestedOrientation(intent.getIntExtra(WebViewIntent.EXTRA_SCREEN_ORIENTATION, 0));
        }
        setContentView(R.layout.activity_web_browser);
        // OK is the default result, so finishing through the close button or from a protocol
        // reports OK. Only onBackPressed changes it to CANCELED.
        setResult(RESULT_OK);

        // Null when the intent carries no handler; shouldHandleCustomScheme then handles nothing.
        mProtocolHandler = intent.getParcelableExtra(WebViewIntent.EXTRA_WEB_PROTOCOL);

        View navigationBar = findViewById(R.id.navigation_bar);
        navigationBar.setBackgroundColor(intent.getIntExtra(WebViewIntent.EXTRA_NAVIGATION_BAR_COLOR, -1));
        int height = intent.getIntExtra(WebViewIntent.EXTRA_NAVIGATION_BAR_HEIGHT, -1);
        if (height > 0) {
            ViewGroup.LayoutParams params = navigationBar.getLayoutParams();
            // The extra is in dp: 56 at a density of 2.0 gives 112 px. Zero, a negative value or a
            // missing extra keeps the layout's height.
            params.height = Math.round(height * getResources().getDisplayMetrics().density);
            navigationBar.setLayoutParams(params);
        }

        String title = intent.getStringExtra(WebViewIntent.EXTRA_TITLE_TEXT);
        ((TextView) findViewById(R.id.title_view)).setText(title == null ? "" : title);

        View backButton = findViewById(R.id.back_button);
        // INVISIBLE rather than GONE, so the hidden button still takes its space in the layout.
        backButton.setVisibility(intent.getBooleanExtra(WebViewIntent.EXTRA_BACK_BUTTON_VISIBLE, true) ? View.VISIBLE : View.INVISIBLE);
        setImage(R.id.back_button_image, intent.getIntExtra(WebViewIntent.EXTRA_BACK_BUTTON_IMAGE, 0), R.drawable.gamebase_webview_browser_back_button);
        setImage(R.id.close_button_image, intent.getIntExtra(WebViewIntent.EXTRA_CLOSE_BUTTON_IMAGE, 0), R.drawable.gamebase_webview_browser_close_button);
        // The listeners read mWebView when clicked, which is after onCreate has assigned it below.
        // Back does nothing when the page has no history.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d(TAG, "shouldOverrideUrlLoading: " + url);
                // Returning false lets the WebView load web and file URLs itself; any other scheme
                // goes to the protocol handler.
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
                    return false;
                }
                // When no protocol handles the URL, this returns false and the WebView tries to
                // load the URL as usual.
                return shouldHandleCustomScheme(view, url);
            }
        });

        String url = intent.getStringExtra(WebViewIntent.EXTRA_URL);
        String html = intent.getStringExtra(WebViewIntent.EXTRA_HTML);
        // A non-empty URL wins over HTML. With neither, the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        } else if (html != null) {
            mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    /**
     * A resource id of 0 means none was set, so the bundled default image is used.
     */
    private void setImage(int viewId, int resourceId, int defaultResourceId) {
        ((ImageView) findViewById(viewId)).setImageResource(resourceId != 0 ? resourceId : defaultResourceId);
    }

    /**
     * Passes a custom-scheme URL to the protocol handler; true when the URL was handled.
     */
    protected boolean shouldHandleCustomScheme(WebView webView, String url) {
        // A subclass can override this to route custom-scheme URLs differently.
        return mProtocolHandler != null && mProtocolHandler.shouldHandleCustomScheme(this, webView, url);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history. Only when none is left does the activity close,
        // reporting CANCELED.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
