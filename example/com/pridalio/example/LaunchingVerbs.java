// The example's verbs for the launching jobs: change the gateway stand-in's console, and drive the
// page shown in a web view the way the page itself would.
package com.pridalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pridalio.stubs.gateway.Launching;

import org.json.JSONObject;

import java.util.Map;

class LaunchingVerbs {

    static void register(Map<String, UnityHost.Verb> verbs) {
        // This puts the first `server` verb. The auth and event verbs registered later wrap it.
        verbs.put("server", LaunchingVerbs::server);
        verbs.put("page", LaunchingVerbs::page);
    }

    /**
     * server status <code> [message]: the console's launching status.
     * server notice <title> [| message [| url]]: the console's notice; no title removes it.
     * server type <typeCode>: the app's type code (SANDBOX or REAL).
     */
    static void server(UnityHost host, String args) throws Exception {
        JSONObject console = ((Launching) host.gateway.api("launching", "getLaunching")).console;
        // At most three words, so a status message keeps its inner spaces.
        String[] words = args.split(" ", 3);
        // The console changes while this thread holds the launching API object's monitor. Code
        // that synchronizes on that object sees each change whole.
        synchronized (host.gateway.api("launching", "getLaunching")) {
            if (words[0].equals("status")) {
                // The code must parse as an int, otherwise the line ends with
                // NumberFormatException.
                JSONObject status = console.getJSONObject("status").put("code", Integer.parseInt(words[1]));
                if (words.length > 2) {
                    status.put("message", words[2]);
                }
            } else if (words[0].equals("type")) {
                console.put("typeCode", words[1]);
            } else if (words[0].equals("notice")) {
                // Splits on `|` and drops the spaces around it, e.g. `notice Hi | Down for work`
                // gives title "Hi", message "Down for work" and url "".
                String[] parts = args.substring("notice".length()).trim().split("\\s*\\|\\s*");
                // `notice` alone leaves an empty first part, and that removes the notice.
                if (parts[0].isEmpty()) {
                    console.remove("notice");
                } else {
                    console.put("notice", new JSONObject().put("title", parts[0])
                            .put("message", parts.length > 1 ? parts[1] : "")
                            .put("url", parts.length > 2 ? parts[2] : ""));
                }
            }
            System.out.println("[gateway] console " + console.getString("typeCode") + " " + console.getJSONObject("status")
                    + " notice " + console.optJSONObject("notice"));
        }
    }

    /** page <url>: the web view on top asks for the URL (e.g. a gamebase:// protocol) as its page would. */
    static void page(UnityHost host, String url) throws Exception {
        WebView webView = find(host.top().getWindow().getDecorView());
        if (webView == null) {
            System.out.println("[example] no web view on screen");
            return;
        }
        // The client the app set on the web view gets the URL, as the page's own navigation would
        // give it. The last loaded URL shows what the app put in the page in answer.
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        System.out.println("[page] " + url + " handled " + handled + ", page gets: " + shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Depth-first in child order: the first web view found wins. Returns null when there is none.
     */
    static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
