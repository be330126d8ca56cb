package com.pridalio.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.launching.LaunchingManager;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.example.UnityHost;
import com.pridalio.gamebase.communicator.UnityMessageReceiver;
import com.pridalio.stubs.gateway.Launching;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The launching jobs, from Unity's gamebase://initialize on, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchingTest {

    private final UnityHost host = new UnityHost();

    @Before
    public void start() throws Exception {
        host.start();
        host.exec("init com.pridalio.gamebase.gamebaseplugin.GamebasePlugin");
        host.exec("init com.pridalio.gamebase.gamebaseplugin.GamebaseLaunchingPlugin");
    }

    private JSONObject console() {
        // The same object is read by later launching calls, so changes made after initialize also
        // reach the status poll.
        return ((Launching) host.gateway.api("launching", "getLaunching")).console;
    }

    /** Sends gamebase://initialize (display language ko) and waits for the chain to stop. */
    private void initialize(int status) throws Exception {
        // The status message becomes "status <code>", which the maintenance page's answer later
        // repeats.
        console().getJSONObject("status").put("code", status).put("message", "status " + status);
        host.exec("async {\"scheme\":\"gamebase://initialize\",\"handle\":1,\"gameObjectName\":\"Async\","
                + "\"requestMethodName\":\"OnAsyncEvent\",\"jsonData\":\"{\\\"appID\\\":\\\"sample-app\\\","
                + "\\\"appVersion\\\":\\\"1.0.0\\\",\\\"displayLanguageCode\\\":\\\"ko\\\",\\\"enablePopup\\\":true,"
                + "\\\"enableLaunchingStatusPopup\\\":true}\"}");
        // A notice or status popup stops the wait before Unity is answered.
        awaitUnityOrDialog();
    }

    /** Runs the main looper until Unity gets a message or a dialog shows (at most 5 s). */
    private void awaitUnityOrDialog() throws Exception {
        int sent = UnityHost.sent().size();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // At most 250 waits of 0.02 s, which is 5 s, ending at the first new message or newly
        // shown dialog.
        for (int i = 0; i < 250 && sent == UnityHost.sent().size() && dialogs == ShadowDialog.getShownDialogs().size(); i++) {
            host.waitFor(0.02);
        }
    }

    private static String sync(String scheme, String jsonData) {
        // Getters pass "" as jsonData; setters pass the value as a JSON string.
        return UnityMessageReceiver.getSync("{\"scheme\":\"gamebase://" + scheme + "\",\"jsonData\":\"" + jsonData + "\"}");
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title() {
        // null while no alert dialog has been shown.
        return dialog() == null ? null : String.valueOf(shadowOf(dialog()).getTitle());
    }

    private void press(String button) throws Exception {
        host.exec("press " + button);
    }

    private JSONObject lastToUnity() throws Exception {
        // Parses the text after the first ": " of the newest line sent to Unity.
        return new JSONObject(UnityHost.sent().get(UnityHost.sent().size() - 1).split(": ", 2)[1]);
    }

    @Test
    public void initializeShowsTheNoticeThenTheStatusPopupThenAnswers() throws Exception {
        console().put("notice", new JSONObject().put("title", "Welcome").put("message", "Event today"));
        int before = UnityHost.sent().size();
        initialize(201);
        assertEquals("Welcome", title());
        // While the notice is open, Unity has not been answered.
        assertEquals(before, UnityHost.sent().size());

        // Closing the notice sends the answer and then shows the popup for status 201.
        press("positive");
        JSONObject reply = lastToUnity();
        assertEquals("gamebase://initialize", reply.getString("scheme"));
        JSONObject info = new JSONObject(reply.getString("jsonData"));
        assertEquals(201, info.getJSONObject("launching").getJSONObject("status").getInt("code"));
        assertEquals("sample-app-guest", info.getJSONObject("launching").getJSONObject("app")
                .getJSONObject("idP").getJSONObject("guest").getString("clientId"));
        assertEquals("업데이트 권장", title());
    }

    @Test
    public void unreadableJsonDataAnswersErrorCode4() throws Exception {
        host.exec("async {\"scheme\":\"gamebase://initialize\",\"handle\":2,\"gameObjectName\":\"Async\","
                + "\"requestMethodName\":\"OnAsyncEvent\",\"jsonData\":\"not json\"}");
        // No wait is needed: the error reply for unreadable jsonData is already sent when exec
        // returns.
        assertEquals(4, new JSONObject(lastToUnity().getString("gamebaseError")).getInt("code"));
    }

    @Test
    public void gettersAnswerFromWhatTheGatewaySent() throws Exception {
        // typeCode SANDBOX is what makes isSandbox true and shows the sandbox toast.
        console().put("typeCode", "SANDBOX");
        initialize(200);
        assertEquals("200", sync("getLaunchingStatus", ""));
        assertEquals("{\"isSandbox\":true}", sync("isSandbox", ""));
        assertTrue(ShadowToast.showedToast("Sandbox environment..."));
        JSONObject info = new JSONObject(sync("getLaunchingInformations", ""));
        assertEquals("push-app-key", info.getJSONObject("tcProduct").getJSONObject("push").getString("appKey"));
    }

    @Test
    public void theDisplayLanguageComesBackAsSetAndFollowsTheEchoedLanguage() throws Exception {
        sync("setDisplayLanguageCode", "en");
        assertEquals("en", sync("getDisplayLanguageCode", ""));
        initialize(301);
        // The stand-in echoes the language the client sent (ko) as request.language.
        assertEquals("ko", sync("getDisplayLanguageCode", ""));
        // Status 301 brings up its own popup.
        assertEquals("차단된 사용자", title());
    }

    @Test
    public void aStatusChangedOnTheConsoleReachesTheListenerAfterThePoll() throws Exception {
        initialize(200);
        // Handle 7 and the object Async are where status changes are sent.
        UnityMessageReceiver.getSync("{\"scheme\":\"gamebase://addOnUpdateStatusListener\",\"handle\":7,"
                + "\"gameObjectName\":\"Async\",\"requestMethodName\":\"OnAsyncEvent\"}");
        console().getJSONObject("status").put("code", 303);
        host.exec("advance 60");
        host.waitFor(1);
        // One advance of 60 is not enough for the poll, so the getter still holds 200.
        assertEquals("200", sync("getLaunchingStatus", ""));
        host.exec("advance 60");
        // The second advance makes the poll run, and the listener gets the new code 303.
        awaitUnityOrDialog();
        JSONObject update = lastToUnity();
        assertEquals("gamebase://addOnUpdateStatusListener", update.getString("scheme"));
        assertEquals(303, new JSONObject(update.getString("jsonData")).getInt("code"));

        assertEquals("{\"isSuccess\":true}", sync("removeOnUpdateStatusListener", ""));
        int before = UnityHost.sent().size();
        console().getJSONObject("status").put("code", 200);
        host.exec("advance 120");
        host.waitFor(1.5);
        // The poll ran, since the getter moved back to 200, yet the removed listener sent nothing.
        assertEquals("200", sync("getLaunchingStatus", ""));
        assertEquals(before, UnityHost.sent().size());
    }

    @Test
    public void aStatusAskedBeforeAnyLaunchingInfoIsAnswered() throws Exception {
        initialize(200);
        BlockingQueue<LaunchingStatus> answers = new LinkedBlockingQueue<>();
        // A new manager with no launching info of its own still answers with the status the
        // console holds, 200.
        new LaunchingManager(Executors.newSingleThreadScheduledExecutor(), 120000, 30000)
                .updateLaunchingStatus((status, e) -> answers.add(status));
        // poll returns null after 5 s, so a missing answer fails here with NullPointerException.
        assertEquals(200, answers.poll(5, TimeUnit.SECONDS).getCode());
    }

    @Test
    public void theStatusPopupsPerCode() throws Exception {
        // Update recommended: after the store, the popup is back; later closes it for good.
        initialize(201);
        press("positive");
        // The positive button opens the store page for this package.
        assertEquals("market://details?id=com.pridalio.gamebase",
                String.valueOf(shadowOf(host.activity).getNextStartedActivity().getData()));
        AlertDialog again = dialog();
        assertTrue(again.isShowing());
        press("negative");
        host.waitFor(0.2);
        // After the negative button no new popup shows, so the latest dialog is still the earlier
        // one.
        assertEquals(again, dialog());

        // Update required: after the store the popup is back, since the game is not playable.
        initialize(300);
        assertEquals("업데이트 필요", title());
        AlertDialog required = dialog();
        press("positive");
        // A new popup is showing after the positive button.
        assertTrue(dialog() != required && dialog().isShowing());

        // Blocked, error and unknown codes: closing shows the popup again.
        String[] titles = {"차단된 사용자", "오류", "오류"};
        int[] codes = {301, 500, 600};
        for (int i = 0; i < codes.length; i++) {
            initialize(codes[i]);
            AlertDialog shown = dialog();
            assertEquals(titles[i], title());
            press("positive");
            // Each press brings a new popup with the same title.
            assertTrue(dialog() != shown && titles[i].equals(title()));
        }
        // 600 is not a known code, so the message names it.
        assertEquals("Unknown status code (600)", String.valueOf(shadowOf(dialog()).getMessage()));

        // Service closed: closing finishes the game.
        initialize(302);
        assertEquals("서비스 종료", title());
        press("positive");
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void maintenanceShowsThePageAndClosingItShowsThePopupAgain() throws Exception {
        // The quotes and the newline check the escaping in the page's answer below.
        console().getJSONObject("maintenance").put("message", "Scheduled \"maintenance\"\nBack soon");
        initialize(304);
        assertEquals("점검", title());
        AlertDialog popup = dialog();
        press("positive");
        assertTrue(host.top() instanceof WebViewActivity);

        WebView webView = (WebView) host.top().findViewById(com.pridalio.android.gamebase.base.R.id.webview);
        assertEquals("file:///android_asset/www/maintenance/gamebase-maintenance.html", shadowOf(webView).getLastLoadedUrl());
        // Acts as the page asking for maintenance info with the callback name f.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "gamebase://getMaintenanceInfo?callback=f");
        // The answer calls f with the status message, the start and end times, and the console
        // message, with quotes and slashes escaped and the newline turned into <br/>.
        assertEquals("javascript:f(\"status 304\", \"2026-12-12T00:00:00+09:00 Asia\\/Seoul\", "
                + "\"2026-12-12T06:00:00+09:00 Asia\\/Seoul\", \"Scheduled \\\"maintenance\\\"<br\\/>Back soon\")", shadowOf(webView).getLastLoadedUrl());

        host.exec("back");
        assertFalse(host.top() instanceof WebViewActivity);
        // Leaving the page shows a new maintenance popup.
        assertTrue(dialog() != popup && "점검".equals(title()));
    }
}
