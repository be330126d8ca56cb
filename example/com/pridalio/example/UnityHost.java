// The example: plays Unity's part under Robolectric. It starts GamebaseMainActivity, then runs a
// script of Unity calls, one a line (the file named by -Dscript, example/calls.txt by default),
// and prints each sync answer and each message sent back to Unity.
package com.pridalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.pridalio.gamebase.activity.GamebaseMainActivity;
import com.pridalio.gamebase.communicator.UnityMessageReceiver;
import com.pridalio.stubs.gateway.GatewayServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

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
        ZaltatraVerbs.register(VERBS);
        VERBS.put("press", (host, args) -> host.press(args));
        VERBS.put("back", (host, args) -> host.back());
        VERBS.put("advance", (host, args) -> host.advance(Long.parseLong(args)));
        LaunchingVerbs.register(VERBS);
        AuthVerbs.register(VERBS);
        PushVerbs.register(VERBS);
    }

    public Activity activity;
    public GatewayServer gateway;
    /** Activities the example launched for the app, the top one last. */
    public final List<Launched> launched = new ArrayList<>();
    private int dialogsShown;
    private int toastsShown;
    private long advancedNanos;
    private boolean gameFinished;

    /** An activity the example launched, and who asked for it with which request code. */
    public static class Launched {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;
        final int requestCode;

        Launched(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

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

    /** Runs what is posted to the main looper, then what the app started, and prints what shows. */
    public void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        runStartedActivities();
        printShown();
    }

    /** The activity on top: the last one launched that is still there, else the game's. */
    public Activity top() {
        return launched.isEmpty() ? activity : launched.get(launched.size() - 1).controller.get();
    }

    /**
     * Acts as Android's activity manager: an activity of this app that the code started is launched;
     * an outside one (store, browser) is printed and answers RESULT_CANCELED; when a launched
     * activity finishes, its result goes back to the activity that asked for it.
     */
    public void runStartedActivities() throws Exception {
        boolean changed = true;
        while (changed) {
            changed = false;
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                changed = true;
                Activity caller = top();
                ComponentName component = next.intent.getComponent();
                if (component != null && component.getPackageName().equals(activity.getPackageName())) {
                    System.out.println("[activity] starts " + component.getShortClassName());
                    Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
                    launched.add(new Launched(Robolectric.buildActivity(cls, next.intent).setup(), caller, next.intent, next.requestCode));
                } else {
                    System.out.println("[activity] outside: " + next.intent.getAction() + " " + next.intent.getData() + " -> RESULT_CANCELED");
                    if (next.requestCode >= 0) {
                        shadowOf(caller).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
                    }
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (int i = launched.size() - 1; i >= 0; i--) {
                Launched done = launched.get(i);
                Activity finished = done.controller.get();
                if (finished.isFinishing()) {
                    changed = true;
                    launched.remove(i);
                    int resultCode = shadowOf(finished).getResultCode();
                    System.out.println("[activity] " + finished.getClass().getSimpleName() + " finished: result " + resultCode);
                    done.controller.pause().stop().destroy();
                    if (done.requestCode >= 0) {
                        shadowOf(done.caller).receiveResult(done.intent, resultCode, shadowOf(finished).getResultIntent());
                    }
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
        if (activity.isFinishing() && !gameFinished) {
            gameFinished = true;
            System.out.println("[activity] " + activity.getClass().getSimpleName() + " finished");
        }
    }

    /** Prints each dialog and toast that has shown since the last look. */
    void printShown() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsShown < dialogs.size(); dialogsShown++) {
            if (dialogs.get(dialogsShown) instanceof AlertDialog) {
                AlertDialog dialog = (AlertDialog) dialogs.get(dialogsShown);
                StringBuilder line = new StringBuilder("[dialog] ").append(shadowOf(dialog).getTitle())
                        .append(" | ").append(shadowOf(dialog).getMessage()).append(" |");
                String[] names = {"positive", "negative", "neutral"};
                int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
                for (int i = 0; i < buttons.length; i++) {
                    Button button = dialog.getButton(buttons[i]);
                    if (button != null && button.getVisibility() == View.VISIBLE) {
                        line.append(' ').append(names[i]).append(" \"").append(button.getText()).append('"');
                    }
                }
                System.out.println(line);
            }
        }
        for (; toastsShown < ShadowToast.shownToastCount(); toastsShown = ShadowToast.shownToastCount()) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Presses a button (positive, negative or neutral) of the dialog on screen. */
    public void press(String which) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int button = which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE
                : which.equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE;
        if (dialog == null || !dialog.isShowing() || dialog.getButton(button) == null) {
            System.out.println("[example] no " + which + " button on screen");
            return;
        }
        dialog.getButton(button).performClick();
    }

    /** A back press on the top activity. */
    public void back() {
        top().onBackPressed();
    }

    /**
     * Moves time on by the given seconds: the main looper's clock, and the Gamebase scheduler's
     * tasks (launching poll, heartbeat) that fall due in that time run once each.
     */
    public void advance(long seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        advancedNanos += TimeUnit.SECONDS.toNanos(seconds);
        Class<?> core = Class.forName("com.pridalio.android.gamebase.GamebaseCore");
        Method getInstance = core.getDeclaredMethod("getInstance");
        Method getPool = core.getDeclaredMethod("getScheduledThreadPool");
        getInstance.setAccessible(true);
        getPool.setAccessible(true);
        ScheduledThreadPoolExecutor pool = (ScheduledThreadPoolExecutor) getPool.invoke(getInstance.invoke(null));
        for (Runnable task : pool.getQueue().toArray(new Runnable[0])) {
            if (((RunnableScheduledFuture<?>) task).getDelay(TimeUnit.NANOSECONDS) <= advancedNanos && pool.remove(task)) {
                task.run();
            }
        }
    }

    /** Runs the main looper for up to the given seconds of real time, while replies arrive. */
    public void waitFor(double seconds) throws Exception {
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
