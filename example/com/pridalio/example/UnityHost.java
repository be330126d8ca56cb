// The example: plays Unity's part under Robolectric. It starts GamebaseMainActivity, then runs a
// script of Unity calls, one a line (the file named by -Dscript, example/calls.txt by default),
// and prints each sync answer and each message sent back to Unity.
package com.pridalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.Toast;

import com.pridalio.gamebase.activity.GamebaseMainActivity;
import com.pridalio.gamebase.communicator.UnityMessageReceiver;
import com.pridalio.stubs.gateway.GatewayServer;
import com.pridalio.stubs.iap.PurchaseServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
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
import java.util.Arrays;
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

    /**
     * Keyed by the first word of a line. A later put replaces an earlier one, which is how verbs
     * wrap the ones before them.
     */
    public static final Map<String, Verb> VERBS = new HashMap<>();
    /** Outside apps the example plays itself, by the action that starts them; they get the intent. */
    public static final Map<String, java.util.function.Consumer<Intent>> OUTSIDE = new HashMap<>();

    static {
        VERBS.put("init", (host, args) -> UnityMessageReceiver.initialize(args));
        VERBS.put("sync", (host, args) -> System.out.println("[sync] " + UnityMessageReceiver.getSync(args)));
        VERBS.put("async", (host, args) -> UnityMessageReceiver.getAsync(args));
        VERBS.put("wait", (host, args) -> host.waitFor(Double.parseDouble(args)));
        ZaltatraVerbs.register(VERBS);
        PushVerbs.register(VERBS);
        // Auth's `server` verbs wrap launching's, so they come after it.
        LaunchingVerbs.register(VERBS);
        AuthVerbs.register(VERBS);
        EventVerbs.register(VERBS);
        PlayVerbs.register(VERBS);
        VERBS.put("press", (host, args) -> host.press(args));
        VERBS.put("back", (host, args) -> host.back());
        VERBS.put("advance", (host, args) -> host.advance(Long.parseLong(args)));
        VERBS.put("answer", (host, args) -> host.answerPermissions("granted".equals(args)));
        UtilVerbs.register(VERBS);
        PurchaseServerVerbs.register(VERBS);
    }

    public Activity activity;
    public GatewayServer gateway;
    public PurchaseServer purchase;
    public com.pridalio.stubs.play.PlayBilling play;
    /**
     * Total seconds moved on by advance, in nanoseconds. Scheduler tasks are compared against
     * this, because the pool's delays shrink only with real time.
     */
    private long advancedNanos;
    /**
     * Makes sure the game activity's close is printed only once.
     */
    private boolean gameFinished;

    /** Application meta-data, as the game's manifest would hold it. */
    public Bundle metaData() {
        Context context = RuntimeEnvironment.getApplication();
        android.content.pm.ApplicationInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        // Created on first use, so settings can be put even when the manifest has no meta-data.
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
        // Server URLs and permissions must be in place before the activity is built, since the app
        // reads them as it starts.
        metaData().putString("com.gamebase.server.url", gateway.url());
        PushVerbs.start(this);
        purchase = new PurchaseServer().start(metaData());
        play = new com.pridalio.stubs.play.PlayBilling().install(purchase);
        // Android grants the manifest's normal permissions at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.ACCESS_WIFI_STATE);
        // setup runs create, start and resume at once.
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
        // Only the first space separates the verb, e.g. `wait  1.5` gives verb "wait" and args
        // "1.5" after trimming.
        int space = line.indexOf(' ');
        String verb = space < 0 ? line : line.substring(0, space);
        String args = space < 0 ? "" : line.substring(space + 1).trim();
        Verb handler = VERBS.get(verb);
        if (handler == null) {
            System.out.println("[example] unknown verb: " + verb);
            return;
        }
        handler.run(this, args);
        // After every line, whatever the verb made the app start or finish is played out.
        runStartedActivities();
    }

    /** An activity the code started, with the one that asked for it. */
    private static class Started {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final IntentForResult request;

        Started(ActivityController<? extends Activity> controller, Activity caller, IntentForResult request) {
            this.controller = controller;
            this.caller = caller;
            this.request = request;
        }
    }

    /**
     * Activities launched for the app, oldest first. The game's activity is not in this list.
     */
    private final List<Started> stack = new ArrayList<>();
    /**
     * Only one request is held. A second request replaces an unanswered one.
     */
    private Started permissionRequest;
    private int toastsShown;
    private int dialogsShown;

    /** The game's activity and those the example launched for the app, the top one last. */
    public List<Activity> activities() {
        List<Activity> all = new ArrayList<>();
        all.add(activity);
        for (Started started : stack) {
            all.add(started.controller.get());
        }
        return all;
    }

    /** The activity on top of the screen. */
    public Activity top() {
        return stack.isEmpty() ? activity : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Plays Android's activity manager for this app: launches each activity the code started,
     * gives the result of each finished one to the activity that asked, holds the system's
     * permission request for `answer`, and answers an outside app (browser, store) cancelled.
     * Prints what appears on the screen.
     */
    public void runStartedActivities() throws Exception {
        // Repeats until a round launches nothing and closes nothing, because launching or closing
        // can post more work and start more activities.
        for (boolean busy = true; busy; ) {
            shadowOf(Looper.getMainLooper()).idle();
            printScreen();
            busy = false;
            IntentForResult next;
            while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                // The activity on top at that moment counts as the caller and gets any result.
                launch(top(), next);
                busy = true;
            }
            for (Object[] finish : ShadowHostActivity.takeFinishRequests()) {
                for (Started s : stack) {
                    // A request matches by the same caller object and request code. The activity
                    // is only marked finishing here and is closed by the loop below.
                    if (s.caller == finish[0] && s.request.requestCode == (Integer) finish[1]) {
                        s.controller.get().finish();
                    }
                }
            }
            // Walks from the top down so removals do not shift entries still to visit.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    close(stack.remove(i));
                    busy = true;
                }
            }
        }
        if (activity.isFinishing() && !gameFinished) {
            gameFinished = true;
            System.out.println("[screen] activity closed: " + activity.getClass().getSimpleName());
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Activity caller, IntentForResult request) throws Exception {
        Intent intent = request.intent;
        ComponentName component = intent.getComponent();
        // Checked in this order: permission request, outside apps the example plays, other
        // packages, then the app's own activities.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            System.out.println("[screen] permission request: "
                    + Arrays.toString(intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            permissionRequest = new Started(null, caller, request);
        } else if (OUTSIDE.containsKey(intent.getAction())) {
            OUTSIDE.get(intent.getAction()).accept(intent);
        } else if (component == null || !component.getPackageName().equals(activity.getPackageName())) {
            System.out.println("[screen] outside app: " + intent.getAction() + " " + intent.getData());
            // A negative request code means a plain startActivity, so no result is sent.
            if (request.requestCode >= 0) {
                shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
        } else {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            System.out.println("[screen] activity started: " + cls.getSimpleName());
            stack.add(new Started(Robolectric.buildActivity(cls, intent).setup(), caller, request));
        }
    }

    private void close(Started started) {
        Activity closed = started.controller.get();
        // The result code and intent set before finish are read after destroy and passed back.
        started.controller.pause().stop().destroy();
        int code = shadowOf(closed).getResultCode();
        System.out.println("[screen] activity closed: " + closed.getClass().getSimpleName() + " (result "
                + (code == Activity.RESULT_OK ? "ok" : code == Activity.RESULT_CANCELED ? "cancelled" : code) + ")");
        // As with launch, only requests made for a result (code 0 or more) get one.
        if (started.request.requestCode >= 0) {
            shadowOf(started.caller).receiveResult(started.request.intent, code, shadowOf(closed).getResultIntent());
        }
    }

    /** The user answers the system's pending permission request, for every permission asked. */
    public void answerPermissions(boolean granted) {
        if (permissionRequest == null) {
            System.out.println("[example] no permission request is pending");
            return;
        }
        Started request = permissionRequest;
        permissionRequest = null;
        String[] names = request.request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Every permission asked gets the same answer.
        int[] results = new int[names.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
        }
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The result is delivered the way the system's permission screen returns it: RESULT_OK
        // with names and results as extras.
        shadowOf(request.caller).receiveResult(request.request.intent, Activity.RESULT_OK, data);
    }

    /** Prints the toasts and alert dialogs shown since the last look. */
    private void printScreen() {
        // Only the latest toast is printed, so two toasts in one round show as the last one.
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("[screen] toast: " + ShadowToast.getTextOfLatestToast()
                    + (ShadowToast.getLatestToast().getDuration() == Toast.LENGTH_LONG ? " (long)" : " (short)"));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The index keeps each dialog printed once. Dialogs that are not alert dialogs are counted
        // but not printed.
        for (; dialogsShown < dialogs.size(); dialogsShown++) {
            if (dialogs.get(dialogsShown) instanceof AlertDialog) {
                AlertDialog dialog = (AlertDialog) dialogs.get(dialogsShown);
                StringBuilder line = new StringBuilder("[screen] dialog: ").append(shadowOf(dialog).getTitle())
                        .append(" / ").append(shadowOf(dialog).getMessage());
                for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                    Button button = dialog.getButton(which);
                    if (button != null && button.getVisibility() == android.view.View.VISIBLE) {
                        line.append(" [").append(button.getText()).append(']');
                    }
                }
                System.out.println(line);
            }
        }
    }

    /** Runs what is posted to the main looper, then what the app started, and prints what shows. */
    public void idle() throws Exception {
        runStartedActivities();
    }

    /** A back press on the top activity. */
    public void back() {
        top().onBackPressed();
    }

    /** Presses a button (positive, negative or neutral) of the dialog on screen. */
    public void press(String which) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int button = which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE
                : which.equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE;
        if (dialog == null || !dialog.isShowing() || dialog.getButton(button) == null
                || dialog.getButton(button).getVisibility() != android.view.View.VISIBLE) {
            System.out.println("[example] no " + which + " button on screen");
            return;
        }
        dialog.getButton(button).performClick();
    }

    /**
     * Moves time on by the given seconds: the main looper's clock, and the Gamebase scheduler's
     * tasks (launching poll, heartbeat) that fall due in that time run once each.
     */
    public void advance(long seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Accumulates, e.g. `advance 20` then `advance 15` runs a task with 30 s left at the
        // second call.
        advancedNanos += TimeUnit.SECONDS.toNanos(seconds);
        Class<?> core = Class.forName("com.pridalio.android.gamebase.GamebaseCore");
        Method getInstance = core.getDeclaredMethod("getInstance");
        Method getPool = core.getDeclaredMethod("getScheduledThreadPool");
        getInstance.setAccessible(true);
        getPool.setAccessible(true);
        ScheduledThreadPoolExecutor pool = (ScheduledThreadPoolExecutor) getPool.invoke(getInstance.invoke(null));
        // Iterates a snapshot of the queue. remove returns false for a task already taken from the
        // queue, so such a task is not run here.
        for (Runnable task : pool.getQueue().toArray(new Runnable[0])) {
            if (((RunnableScheduledFuture<?>) task).getDelay(TimeUnit.NANOSECONDS) <= advancedNanos && pool.remove(task)) {
                task.run();
            }
        }
    }

    /** Runs the main looper for up to the given seconds of real time, while replies arrive. */
    public void waitFor(double seconds) throws Exception {
        // Real time, not the looper's clock. At least one round runs even for 0 seconds, and a
        // last round follows the sleep.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            runStartedActivities();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        runStartedActivities();
    }

    /** Runs the main looper until Unity has received the given number of messages (at most 10 s). */
    public void awaitSent(int count) throws Exception {
        // Polls in 20 ms steps and returns without error when the count is not reached within 10
        // s.
        for (long end = System.currentTimeMillis() + 10000; sent().size() < count && System.currentTimeMillis() < end; ) {
            waitFor(0.02);
        }
    }

    /** What Unity has received so far, in order. */
    public static List<String> sent() {
        return UnityPlayer.sentMessages;
    }

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        // An unset or empty property, or one still starting with `${`, falls back to the default
        // script.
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
