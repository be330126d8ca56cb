/*
 * Drives Gamebase.WebView and the permission requests of Gamebase.Util through a UnityHost
 * activity under Robolectric. Every callback outcome is recorded as a string in events, so each
 * test compares the exact sequence that fired. show opens a page and returns the top activity,
 * later commands go through host.exec, and the tests check the page's views and that the host
 * activity is back on top after a close.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.R;
import com.pridalio.example.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Gamebase.WebView and the permission requests of Gamebase.Util, called as a game calls them. */
@RunWith(RobolectricTestRunner.class)
public class WebViewAndPermissionsTest {

    private static final List<String> CAMERA = Collections.singletonList("android.permission.CAMERA");

    private final UnityHost host = new UnityHost();
    /**
     * The close, event and permission callbacks all write here, so an expected list also fixes
     * their order.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void start() throws Exception {
        host.start();
    }

    /**
     * The close callback writes closed ok when it gets no exception, and otherwise closed plus the
     * error code. runStartedActivities must run before top, or the web view activity would not
     * exist yet.
     */
    private Activity show(GamebaseWebViewConfiguration configuration) throws Exception {
        Gamebase.WebView.showWebView(host.activity, "https://example.test/a", configuration,
                e -> events.add("closed " + (e == null ? "ok" : e.getCode())),
                Arrays.asList("mygame://x"), (url, e) -> events.add("event " + url));
        host.runStartedActivities();
        return host.top();
    }

    private static String lastLoaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Records granted, or error plus the GamebaseException code, so a denial and an empty request
     * can be told apart.
     */
    private final PermissionsUtil.RequestPermissionCallback permissionCallback = new PermissionsUtil.RequestPermissionCallback() {
        @Override
        public void onSuccess() {
            events.add("granted");
        }

        @Override
        public void onError(GamebaseException e) {
            events.add("error " + e.getCode());
        }
    };

    @Test
    public void showWebViewAppliesTheConfigurationAndDismissClosesNormally() throws Exception {
        Activity page = show(new GamebaseWebViewConfiguration.Builder().setTitleText("Event")
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).setNavigationBarColor(0xff336699)
                .setNavigationBarHeight(40).setBackButtonVisible(false)
                .setCloseButtonImageResource(host.activity, "gamebase_webview_browser_back_button").build());
        assertTrue(page instanceof GamebaseWebViewActivity);
        assertEquals("https://example.test/a", lastLoaded(page));
        assertEquals("Event", ((TextView) page.findViewById(R.id.title_view)).getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        View bar = page.findViewById(R.id.navigation_bar);
        assertEquals(0xff336699, ((ColorDrawable) bar.getBackground()).getColor());
        // Each assertion checks that one builder setting reached its view: height 40 on the bar's
        // layout params, and the back button INVISIBLE after setBackButtonVisible(false).
        assertEquals(40, bar.getLayoutParams().height);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.back_button).getVisibility());
        assertEquals(R.drawable.gamebase_webview_browser_back_button,
                shadowOf(((ImageView) page.findViewById(R.id.close_button_image)).getDrawable()).getCreatedFromResId());

        // The dismiss protocol closes the page as a normal close: the host is on top and the
        // callback got no exception.
        host.exec("navigate gamebase://dismiss");
        assertSame(host.activity, host.top());
        assertEquals(Arrays.asList("closed ok"), events);
    }

    @Test
    public void pageLinksReachTheProtocolsAndTheGamesSchemes() throws Exception {
        Activity page = show(null);
        host.exec("navigate https://example.test/b");
        host.exec("navigate https://example.test/c");
        // After loading b and then c, goback returns the web view to b.
        host.exec("navigate gamebase://goback");
        assertEquals("https://example.test/b", ((WebView) page.findViewById(R.id.webview)).getUrl());
        // No one is logged in, so the callback f gets the user ID as the string null:
        // javascript:f("null").
        host.exec("navigate gamebase://getuserid?callback=f");
        assertEquals("javascript:f(\"null\")", lastLoaded(page));
        host.exec("navigate other://y");
        host.exec("navigate mygame://reward?item=3");
        assertEquals(Arrays.asList("event mygame://reward?item=3"), events);
    }

    @Test
    public void aBackPressWithNoPageToGoBackToReportsCode31() throws Exception {
        show(null);
        // With no page history, the back press closes the page with code 31 rather than as a
        // normal close.
        host.exec("back");
        assertEquals(Arrays.asList("closed 31"), events);
    }

    @Test
    public void closeWebViewClosesItNormally() throws Exception {
        show(null);
        host.exec("closewebview");
        assertSame(host.activity, host.top());
        assertEquals(Arrays.asList("closed ok"), events);
    }

    @Test
    public void aWebViewOpenedByTheCloseCallbackReportsItsOwnClose() throws Exception {
        // The first close callback opens a second page; null configuration, scheme list and event
        // callback are all accepted. Each closewebview must close just one page, so each callback
        // fires once and in order.
        Gamebase.WebView.showWebView(host.activity, "https://example.test/a", null, e -> {
            events.add("first closed");
            Gamebase.WebView.showWebView(host.activity, "https://example.test/b", null, e2 -> events.add("second closed"), null, null);
        }, null, null);
        host.runStartedActivities();
        host.exec("closewebview");
        host.exec("closewebview");
        assertEquals(Arrays.asList("first closed", "second closed"), events);
    }

    @Test
    public void openWebBrowserSendsTheUrlToOtherApps() {
        Gamebase.WebView.openWebBrowser(host.activity, "https://example.test/help");
        Intent sent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("https://example.test/help", sent.getDataString());
    }

    @Test
    public void requestPermissionsAnswersSuccessOnceGranted() throws Exception {
        assertFalse(Gamebase.Util.checkPermissions(host.activity, CAMERA));
        Gamebase.Util.requestPermissions(host.activity, CAMERA, permissionCallback);
        host.runStartedActivities();
        // The request waits for the user's answer, so nothing is recorded while the dialog is
        // open.
        assertTrue(events.isEmpty());
        host.exec("answer granted");
        assertEquals(Arrays.asList("granted"), events);
        assertTrue(Gamebase.Util.checkPermissions(host.activity, CAMERA));
        assertSame(host.activity, host.top());
    }

    @Test
    public void aDeniedOrEmptyRequestAnswersAnError() throws Exception {
        Gamebase.Util.requestPermissions(host.activity, CAMERA, permissionCallback);
        host.runStartedActivities();
        host.exec("answer denied");
        // The denial answers error 5. The empty list answers error 3 at once, with no activity run
        // or answer, which fixes the order of the two.
        Gamebase.Util.requestPermissions(host.activity, Collections.<String>emptyList(), permissionCallback);
        assertEquals(Arrays.asList("error 5", "error 3"), events);
        // checkPermissions gives false for an empty list.
        assertFalse(Gamebase.Util.checkPermissions(host.activity, Collections.<String>emptyList()));
    }
}
