// Example verbs for the Java API jobs of Gamebase.WebView and Gamebase.Util, called as a game on
// Android calls them; each callback prints what the game receives.
package com.pridalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Holds only static verb handlers for the host's verb map; the private constructor keeps the class
 * from being instantiated.
 */
final class UtilVerbs {

    private UtilVerbs() {
    }

    /**
     * Each verb receives the rest of the command line as args; "browser" passes it on unchanged as
     * the URL, and "closewebview" ignores it.
     */
    static void register(Map<String, UnityHost.Verb> verbs) {
        verbs.put("webview", UtilVerbs::showWebView);
        verbs.put("navigate", UtilVerbs::navigate);
        verbs.put("browser", (host, args) -> Gamebase.WebView.openWebBrowser(host.activity, args));
        verbs.put("closewebview", (host, args) -> Gamebase.WebView.closeWebView(host.activity));
        // args is a comma-separated list of permission names; the game hears the outcome only
        // through these callbacks, which print it.
        verbs.put("permissions", (host, args) -> Gamebase.Util.requestPermissions(host.activity, list(args),
                new PermissionsUtil.RequestPermissionCallback() {
                    @Override
                    public void onSuccess() {
                        System.out.println("[game] permissions granted");
                    }

                    @Override
                    public void onError(GamebaseException e) {
                        System.out.println("[game] permissions failed: code " + e.getCode());
                    }
                }));
        verbs.put("checkpermissions", (host, args) ->
                System.out.println("[game] checkPermissions: " + Gamebase.Util.checkPermissions(host.activity, list(args))));
    }

    /**
     * An empty args string maps to an empty list because "".split(",") would give one empty name;
     * "a,b" gives [a, b]. Arrays.asList is fixed-size, so callers copy it before adding to it.
     */
    private static List<String> list(String args) {
        return args.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(args.split(","));
    }

    /** webview URL [title=T] [orientation=N] [color=#RRGGBB] [height=DP] [back=false] [backimage=NAME] [closeimage=NAME] [schemes=a://,b://] */
    private static void showWebView(UnityHost host, String args) throws Exception {
        // words[0] is the URL and every later word is a key=value option; words split on single
        // spaces, so values cannot hold spaces and a double space yields an empty word that falls
        // to the default branch.
        String[] words = args.split(" ");
        GamebaseWebViewConfiguration.Builder builder = new GamebaseWebViewConfiguration.Builder();
        List<String> schemes = new ArrayList<>();
        for (int i = 1; i < words.length; i++) {
            // The limit of 2 keeps any later '=' inside the value; a known key written without '='
            // has no option[1], so the ArrayIndexOutOfBoundsException leaves this verb.
            String[] option = words[i].split("=", 2);
            switch (option[0]) {
                // Underscores stand for spaces, since spaces separate the words: title=Hello_World
                // sets "Hello World".
                case "title": builder.setTitleText(option[1].replace('_', ' ')); break;
                case "orientation": builder.setScreenOrientation(Integer.parseInt(option[1])); break;
                // substring(1) drops the leading '#', the hex is parsed as a long and cut to int,
                // and the OR forces full alpha: #336699 becomes 0xff336699.
                case "color": builder.setNavigationBarColor((int) Long.parseLong(option[1].substring(1), 16) | 0xff000000); break;
                case "height": builder.setNavigationBarHeight(Integer.parseInt(option[1])); break;
                case "back": builder.setBackButtonVisible(Boolean.parseBoolean(option[1])); break;
                case "backimage": builder.setBackButtonImageResource(host.activity, option[1]); break;
                case "closeimage": builder.setCloseButtonImageResource(host.activity, option[1]); break;
                case "schemes": schemes.addAll(list(option[1])); break;
                default: System.out.println("[example] unknown option: " + words[i]);
            }
        }
        // The close callback appends the error code only when an exception is given; the scheme
        // callback prints the URL it is handed.
        Gamebase.WebView.showWebView(host.activity, words[0], builder.build(),
                exception -> System.out.println("[game] web view closed" + (exception == null ? "" : ": code " + exception.getCode())),
                schemes, (url, exception) -> System.out.println("[game] web view scheme event: " + url));
        // The checks below read the page that host.top() returns after runStartedActivities; the
        // casts assume the title is a TextView and the bar background a ColorDrawable.
        host.runStartedActivities();
        Activity page = host.top();
        View bar = page.findViewById(R.id.navigation_bar);
        // toHexString prints the colour with its alpha (ff336699), and the layout height is in
        // pixels, not the dp the option gave.
        System.out.println("[screen] web view: title \"" + ((TextView) page.findViewById(R.id.title_view)).getText()
                + "\", bar #" + Integer.toHexString(((ColorDrawable) bar.getBackground()).getColor())
                + " height " + bar.getLayoutParams().height + "px, back button "
                + (page.findViewById(R.id.back_button).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + " (" + image(page, R.id.back_button_image) + "), close button (" + image(page, R.id.close_button_image)
                + "), orientation " + page.getRequestedOrientation());
        // With before null and backs 0, any URL the new web view was asked to load is reported.
        printLoaded(page.findViewById(R.id.webview), null, 0);
    }

    private static String image(Activity page, int viewId) {
        // The shadow's getCreatedFromResId recovers which resource the button image was built
        // from, and its entry name is printed.
        int resource = shadowOf(((ImageView) page.findViewById(viewId)).getDrawable()).getCreatedFromResId();
        return page.getResources().getResourceEntryName(resource);
    }

    /** A page link to URL in the shown web view: its client decides, else the page loads. */
    private static void navigate(UnityHost host, String url) {
        // findViewById returns null when the top activity is not a web view page.
        WebView webView = host.top().findViewById(R.id.webview);
        if (webView == null) {
            System.out.println("[example] no web view is shown");
            return;
        }
        // The last URL and the goBack count are taken before the link, so printLoaded reports only
        // what this navigation changed.
        String before = shadowOf(webView).getLastLoadedUrl();
        int backs = shadowOf(webView).getGoBackInvocations();
        // When the client's shouldOverrideUrlLoading returns true it handled the link itself, as
        // for a registered scheme; otherwise the page loads as a real web view would load it.
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url)) {
            webView.loadUrl(url);
        }
        printLoaded(webView, before, backs);
    }

    /** Prints a URL the web view was asked to load (a page goes into its history) and a step back. */
    private static void printLoaded(WebView webView, String before, int backs) {
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // A URL equal to the one loaded before is not reported again.
        if (loaded != null && !loaded.equals(before)) {
            System.out.println("[screen] web view loads: " + loaded);
            // javascript: URLs run script instead of opening a page, so they stay out of the
            // history that a later goBack and getUrl read.
            if (!loaded.startsWith("javascript:")) {
                shadowOf(webView).pushEntryToHistory(loaded);
            }
        }
        // A rise in the goBack count means the client stepped back during this call; getUrl then
        // shows the history entry it returned to.
        if (shadowOf(webView).getGoBackInvocations() > backs) {
            System.out.println("[screen] web view goes back to: " + webView.getUrl());
        }
    }
}
