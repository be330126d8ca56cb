/*
 * Registers the util and core plugins, then initializes with display language en and waits for
 * initialize's answer. The sent list is then cleared, so each test sees only its own lines from
 * index 0. call builds an async message with a handle and quote-escaped jsonData and waits for
 * nothing, so tests assert right after it on toasts and dialogs recorded by Robolectric's shadows.
 */
package com.pridalio.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.pridalio.example.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Unity's toasts and alerts through GamebaseUtilPlugin. */
@RunWith(RobolectricTestRunner.class)
public class UtilPluginTest {

    private final UnityHost host = new UnityHost();

    @Before
    public void start() throws Exception {
        // The sent list is static and outlives each test, so it is cleared before awaitSent waits
        // for initialize's answer.
        UnityHost.sent().clear();
        host.start();
        host.exec("init com.pridalio.gamebase.gamebaseplugin.GamebaseUtilPlugin");
        // Alerts speak the display language, which initialize sets up.
        host.exec("init com.pridalio.gamebase.gamebaseplugin.GamebasePlugin");
        host.exec("async {\"scheme\":\"gamebase://initialize\",\"gameObjectName\":\"G\",\"requestMethodName\":\"M\","
                + "\"jsonData\":\"{\\\"appID\\\":\\\"sample-app\\\",\\\"appVersion\\\":\\\"1.0.0\\\",\\\"displayLanguageCode\\\":\\\"en\\\"}\"}");
        host.awaitSent(1);
        // Drops initialize's answer.
        UnityHost.sent().clear();
    }

    private void call(String scheme, int handle, String jsonData) throws Exception {
        host.exec("async {\"scheme\":\"gamebase://" + scheme + "\",\"gameObjectName\":\"G\",\"requestMethodName\":\"M\","
                + "\"handle\":" + handle + ",\"jsonData\":\"" + jsonData.replace("\"", "\\\"") + "\"}");
    }

    @Test
    public void showToastShowsTheMessageForTheDuration() throws Exception {
        call("showToast", 1, "{\"message\":\"Saved\",\"duration\":1}");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The duration of 1 is handed to the toast as given (Toast.LENGTH_LONG).
        assertEquals(1, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void showToastWithTypeShowsOnlyShortOrLong() throws Exception {
        call("showToastWithType", 1, "{\"message\":\"Short\",\"duration\":0}");
        call("showToastWithType", 2, "{\"message\":\"Other\",\"duration\":2}");
        // Duration 2 is neither LENGTH_SHORT (0) nor LENGTH_LONG (1), so only the first toast is
        // shown.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Short", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showAlertShowsTitleAndMessage() throws Exception {
        call("showAlert", 1, "{\"title\":\"Hello\",\"message\":\"World\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello", shadowOf(dialog).getTitle().toString());
        assertEquals("World", shadowOf(dialog).getMessage().toString());
        // showAlert answers nothing, unlike showAlertEvent.
        assertTrue(UnityHost.sent().isEmpty());
    }

    @Test
    public void showAlertEventAnswersWhenAButtonIsPressed() throws Exception {
        call("showAlertEvent", 7, "{\"title\":\"Quit?\",\"message\":\"Sure\"}");
        assertEquals("Quit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The answer waits for a button press.
        assertTrue(UnityHost.sent().isEmpty());
        host.exec("press positive");
        // The answer carries handle 7 with empty jsonData and an empty gamebaseError.
        assertEquals("G.M: {\"scheme\":\"gamebase://showAlertEvent\",\"handle\":7,\"jsonData\":\"\",\"extraData\":\"\",\"gamebaseError\":\"\"}",
                UnityHost.sent().get(0));
    }

    @Test
    public void unreadableJsonDataAnswersCode4AndShowsNothing() throws Exception {
        call("showAlertEvent", 8, "not json");
        // With unreadable jsonData no dialog is built, yet the handle is still answered with code
        // 4.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(UnityHost.sent().get(0).contains("\\\"code\\\":4,"));
    }
}
