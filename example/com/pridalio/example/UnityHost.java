// The example: plays Unity's part under Robolectric. It starts GamebaseMainActivity, then runs a
// script of Unity calls, one a line (the file named by -Dscript, example/calls.txt by default),
// and prints each sync answer and each message sent back to Unity.
package com.pridalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.pridalio.gamebase.activity.GamebaseMainActivity;
import com.pridalio.gamebase.communicator.UnityMessageReceiver;
import com.pridalio.stubs.gateway.GatewayServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    /** A verb of the script: it gets the rest of the line. */
    public interface Verb {
        void run(UnityHost host, String args) throws Exception;
    }

    public static final Map<String, Verb> VERBS = new HashMap<>();

    static {
        VERBS.put("init", (host, args) -> UnityMessageReceiver.initialize(args));
        VERBS.put("sync", (host, args) -> System.out.println("[sync] " + UnityMessageReceiver.getSync(args)));
        VERBS.put("async", (host, args) -> UnityMessageReceiver.getAsync(args));
        VERBS.put("wait", (host, args) -> host.waitFor(Double.parseDouble(args)));
        AuthVerbs.register(VERBS);
        ZaltatraVerbs.register(VERBS);
    }

    public Activity activity;
    public GatewayServer gateway;

    /** Application meta-data, as the game's manifest would hold it. */
    public Bundle metaData() {
        Context context = RuntimeEnvironment.getApplication();
        android.content.pm.ApplicationInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        return info.metaData;
    }

    /**
     * Starts the stand-in servers, points the app at them through its meta-data, and starts the
     * game's activity, as Unity's launcher does.
     */
    public UnityHost start() throws Exception {
        gateway = new GatewayServer().start();
        com.pridalio.stubs.gateway.Launching.register(gateway);
        com.pridalio.stubs.gateway.GatewayAuth.register(gateway);
        metaData().putString("com.gamebase.server.url", gateway.url());
        activity = Robolectric.buildActivity(GamebaseMainActivity.class).setup().get();
        return this;
    }

    /** Runs one script line; blank lines and lines starting with # are skipped. */
    public void exec(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        System.out.println("> " + line);
        int space = line.indexOf(' ');
        String verb = space < 0 ? line : line.substring(0, space);
        String args = space < 0 ? "" : line.substring(space + 1).trim();
        Verb handler = VERBS.get(verb);
        if (handler == null) {
            System.out.println("[example] unknown verb: " + verb);
            return;
        }
        handler.run(this, args);
        idle();
    }

    /** Runs what is posted to the main looper. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for up to the given seconds of real time, while replies arrive. */
    public void waitFor(double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        idle();
    }

    /** What Unity has received so far, in order. */
    public static List<String> sent() {
        return UnityPlayer.sentMessages;
    }

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        if (script == null || script.isEmpty() || script.startsWith("${")) {
            script = "example/calls.txt";
        }
        start();
        for (String line : readLines(script)) {
            exec(line);
        }
    }

    private static List<String> readLines(String path) throws IOException {
        return Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
    }
}
