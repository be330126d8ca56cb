// Example verbs for the observer, server push, kickout and network jobs:
// `server push <type> [disconnect] [stopHeartbeat] [popup] [logout] [none] [data...]` has the
// gateway stand-in push a frame of that type (no flag named: all four for appKickout and
// transferKickout, none for other types; the other words are the push's data);
// `server withdraw <userId>` withdraws a member on the operator's side (the device stays logged in);
// `network wifi|mobile|none` changes the device's connection and sends the connectivity broadcast;
// `app background|foreground` stops the app's activities, or brings them back.
package com.pridalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pridalio.stubs.gateway.GatewayAuth;
import com.pridalio.stubs.gateway.ServerPush;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class EventVerbs {
    private EventVerbs() {
    }

    static void register(Map<String, UnityHost.Verb> verbs) {
        // Wraps whatever `server` verb is registered at this point. With no earlier verb, an
        // unknown line prints nothing.
        final UnityHost.Verb other = verbs.get("server");
        verbs.put("server", (host, args) -> {
            String[] words = args.split("\\s+");
            if (words[0].equals("push") && words.length > 1) {
                push(host, words);
            } else if (words[0].equals("withdraw") && words.length > 1) {
                System.out.println("[server] " + (GatewayAuth.withdraw(host.gateway, words[1]) ? "withdrew " : "no member ") + words[1]);
            } else if (other != null) {
                other.run(host, args);
            }
        });
        verbs.put("network", (host, args) -> network(args));
        verbs.put("app", EventVerbs::app);
    }

    static void push(UnityHost host, String[] words) throws Exception {
        List<String> flags = new ArrayList<>();
        StringBuilder data = new StringBuilder();
        // Flag words may appear anywhere after the type. All other words join the data with single
        // spaces, e.g. `push notice popup hello world` gives flags [popup] and data "hello world".
        for (String word : Arrays.asList(words).subList(2, words.length)) {
            if (Arrays.asList("disconnect", "stopHeartbeat", "popup", "logout", "none").contains(word)) {
                flags.add(word);
            } else {
                data.append(data.length() == 0 ? "" : " ").append(word);
            }
        }
        String type = words[1];
        // The kickout defaults apply only when no flag word was given. `none` counts as a flag, so
        // `push appKickout none` sends all four as false.
        if (flags.isEmpty() && (type.equals("appKickout") || type.equals("transferKickout"))) {
            flags.addAll(Arrays.asList("disconnect", "stopHeartbeat", "popup", "logout"));
        }
        ServerPush.send(host.gateway, type, flags.contains("disconnect"), flags.contains("stopHeartbeat"),
                flags.contains("popup"), flags.contains("logout"), data.toString());
        System.out.println("[server] pushed " + type + " " + flags.toString() + " data \"" + data + "\"");
        // Half a second of real time lets the app take the push and send its reply before the next
        // script line.
        host.waitFor(0.5);
    }

    /** The device's connection becomes Wi-Fi, mobile or none, and Android's broadcast goes out. */
    static void network(String which) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Intent broadcast = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        if (which.equals("none")) {
            // No active network is how "no connection" reads through ConnectivityManager. The
            // extra says the same to broadcast receivers.
            shadowOf(manager).setActiveNetworkInfo(null);
            broadcast.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        } else {
            // Any word other than `none` and `wifi` counts as mobile.
            boolean wifi = which.equals("wifi");
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
            // The type name is set directly so getTypeName on this info reads WIFI or MOBILE.
            ReflectionHelpers.setField(info, "mTypeName", wifi ? "WIFI" : "MOBILE");
            shadowOf(manager).setActiveNetworkInfo(info);
        }
        System.out.println("[device] network " + which);
        context.sendBroadcast(broadcast);
    }

    /** app background: the app's activities stop (home pressed); app foreground: they come back. */
    static void app(UnityHost host, String which) {
        Instrumentation instrumentation = new Instrumentation();
        for (Activity activity : host.activities()) {
            // Any word other than `background` counts as foreground. Calls follow Android's
            // lifecycle order: pause before stop, then restart, start and resume on the way back.
            if (which.equals("background")) {
                instrumentation.callActivityOnPause(activity);
                instrumentation.callActivityOnStop(activity);
            } else {
                instrumentation.callActivityOnRestart(activity);
                instrumentation.callActivityOnStart(activity);
                instrumentation.callActivityOnResume(activity);
            }
        }
        System.out.println("[device] app " + which);
    }
}
