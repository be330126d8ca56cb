/*
 * Checks push on two paths: the registerPush and queryPush schemes sent the way Unity does, and
 * Firebase-delivered messages that become notifications described by PushVerbs. call always uses
 * handle 1 and the names G and M, so every answer line starts with "G.M: ". The PushBuilder tests
 * build notifications directly to check large-icon reuse and how bad colors are handled.
 */
package com.pridalio.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Icon;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.push.PushBuilder;
import com.pridalio.example.PushVerbs;
import com.pridalio.example.UnityHost;
import com.pridalio.stubs.firebase.FirebaseCloud;

import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** Push: a message Firebase delivers becomes a notification; registerPush and queryPush through Unity. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final UnityHost host = new UnityHost();

    @Before
    public void start() throws Exception {
        host.start();
        host.exec("init com.pridalio.gamebase.gamebaseplugin.GamebasePushPlugin");
    }

    /**
     * Throws when nothing has been sent yet.
     */
    private static String last() {
        return UnityHost.sent().get(UnityHost.sent().size() - 1);
    }

    /** Sends an async call as Unity does and waits for its answer. */
    private String call(String scheme, String jsonData) throws Exception {
        int count = UnityHost.sent().size();
        // JSONObject.quote nests jsonData as a string, so {"a":1} travels as "{\"a\":1}".
        host.exec("async {\"scheme\":\"gamebase://" + scheme + "\",\"handle\":1,\"gameObjectName\":\"G\",\"requestMethodName\":\"M\""
                + (jsonData == null ? "" : ",\"jsonData\":" + JSONObject.quote(jsonData)) + "}");
        // At most 100 polls at 0.05 each, about 5 seconds.
        for (int i = 0; i < 100 && UnityHost.sent().size() == count; i++) {
            host.waitFor(0.05);
        }
        // If no answer arrives, the previous last line comes back and the assertion fails on that
        // stale line.
        return last();
    }

    @Test
    public void afterLoginQueryPushAnswersWhatRegisterPushSent() throws Exception {
        host.exec("init com.pridalio.gamebase.gamebaseplugin.GamebasePlugin");
        host.exec("init com.pridalio.gamebase.gamebaseplugin.GamebaseAuthPlugin");
        call("initialize", "{\"appID\":\"sample-app\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\"}");
        String agreements = "{\"pushEnabled\":true,\"adAgreement\":false,\"adAgreementNight\":true,\"displayLanguageCode\":\"ko\"}";
        // The code appears escaped because gamebaseError is a JSON string inside the answer; the
        // answer line doubles as the failure message.
        assertTrue(call("registerPush", agreements), last().contains("\\\"code\\\":2,"));
        assertTrue(call("queryPush", null), last().contains("\\\"code\\\":2,"));

        call("login", "{\"providerName\":\"guest\"}");
        // Nothing registered yet: the push server's 404 comes inside 5101.
        assertTrue(call("queryPush", null), last().contains("\\\"code\\\":5101,") && last().contains("\\\"code\\\":404,"));
        assertTrue(call("registerPush", agreements), last().endsWith("\"gamebaseError\":\"\"}"));
        // queryPush answers only the three agreement flags; displayLanguageCode shows up as the
        // language of the server-side registration checked below.
        assertEquals("G.M: {\"scheme\":\"gamebase://queryPush\",\"handle\":1,\"jsonData\":"
                + "\"{\\\"pushEnabled\\\":true,\\\"adAgreement\\\":false,\\\"adAgreementNight\\\":true}\",\"extraData\":\"\",\"gamebaseError\":\"\"}",
                call("queryPush", null));
        // Registrations are keyed by the push app key and the user id joined with "/".
        JSONObject registration = PushVerbs.server.registrations.get("push-app-key/" + Gamebase.getUserID());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), registration.getString("token"));
        assertEquals("ko", registration.getString("language"));
    }

    @Test
    public void aDeliveredMessageIsPostedThroughPushBuilder() throws Exception {
        host.exec("push Hello Your energy is full");
        // The message sent without an id is described under notification id 1.
        String posted = PushVerbs.describe(1);
        assertTrue(posted, posted.contains("channel=\"Gamebase Notification\" layout=push_remote_view_layout"
                + " title=\"Hello\" text=\"Your energy is full\""));
        assertTrue(posted, posted.contains("bigPicture=false"));
    }

    @Test
    public void aBigPictureIsShownAndAMissingTitleIsTheAppName() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("body", "Look");
        // bigPicture names a bundled drawable rather than a URL.
        data.put("bigPicture", "gamebase_webview_browser_back_button");
        data.put("notificationId", "7");
        FirebaseCloud.send(data);
        String posted = PushVerbs.describe(7);
        // With no title in the data, the posted title is "Gamebase".
        assertTrue(posted, posted.contains("title=\"Gamebase\" text=\"Look\""));
        assertTrue(posted, posted.contains("bigPicture=true"));
    }

    @Test
    public void aPushWithoutALargeIconDoesNotShowTheLastDownloadedOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MockWebServer images = new MockWebServer();
        // The served body is a real bundled PNG, so the download decodes to a bitmap.
        try (InputStream png = context.getResources().openRawResource(R.drawable.gamebase_webview_browser_back_button)) {
            images.enqueue(new MockResponse().setBody(new Buffer().readFrom(png)));
        }
        PushBuilder builder = new PushBuilder(context);
        builder.mLargeIcon_url = images.url("/icon.png").toString();
        builder.mBig_picture_url = "gamebase_webview_browser_back_button";
        // The first build downloads the large icon from the local server.
        Icon downloaded = builder.build().extras.getParcelable(Notification.EXTRA_LARGE_ICON_BIG);
        builder.mLargeIcon_url = null;
        Icon next = builder.build().extras.getParcelable(Notification.EXTRA_LARGE_ICON_BIG);
        // Only one response was queued, so the second build, which has no URL, must carry either
        // no icon or a bitmap other than the downloaded one.
        assertTrue(next == null || next.getBitmap() != downloaded.getBitmap());
        images.shutdown();
        // Only the URL string is checked, so it runs after the server is shut down.
        assertTrue(PushBuilder.isDownloadableURL("https://example.test/icon.png"));
    }

    @Test
    public void colorsThatAreNotColorsAreIgnored() throws Exception {
        PushBuilder builder = new PushBuilder(RuntimeEnvironment.getApplication());
        builder.mTitle = "Hello";
        builder.mSubText = "Sub";
        builder.mTitleColor = "not-a-color";
        // Neither value parses as a color ("#12" is too short); build must still succeed and keep
        // the title.
        builder.mMessageColor = "#12";
        assertEquals("Hello", builder.build().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void unreadableJsonDataAnswersCode4() throws Exception {
        // Handle 3 carries a jsonData that cannot be parsed as JSON.
        host.exec("async {\"scheme\":\"gamebase://registerPush\",\"handle\":3,\"gameObjectName\":\"G\","
                + "\"requestMethodName\":\"M\",\"jsonData\":\"{not json\"}");
        // The error answer still names the scheme and the handle it was sent with.
        assertTrue(last(), last().startsWith("G.M: {\"scheme\":\"gamebase://registerPush\",\"handle\":3"));
        assertTrue(last(), last().contains("\\\"code\\\":4,"));
    }
}
