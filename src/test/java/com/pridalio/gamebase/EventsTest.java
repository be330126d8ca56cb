/*
 * Drives the event schemes (observers, server push, kickout, heartbeat and network) through a
 * UnityHost, as Unity would send them. Before each test, start() initializes Gamebase under a game
 * object name unique to that test, logs out any user still logged in, and records how many
 * messages Unity has been sent so far. Tests then trigger server, app and network events with
 * host.exec commands and poll with await(), which reads only this object's later messages through
 * received(). Heartbeats are counted from the frames the gateway got, and popups are read through
 * Robolectric's dialog shadows.
 */
package com.pridalio.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.example.UnityHost;
import com.pridalio.gamebase.communicator.UnityMessageReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Observers, server push, kickout, heartbeat and network, from Unity's schemes on. Gamebase tracks
 * the activity lifecycle on the first test's application only (a static), so the background test
 * runs first: the methods run in name order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventsTest {

    /**
     * Shared by every instance, since JUnit builds a new instance for each test, so the first
     * test's object is Unity1, the next Unity2, and so on.
     */
    private static int lastObject;
    private final UnityHost host = new UnityHost();
    /** This test's Unity object: listeners left by earlier tests' plugins send to their own. */
    private final String unity = "Unity" + ++lastObject;
    /**
     * Index into UnityHost.sent() where this test's own messages begin; it is set only after
     * setup, so the initialize and logout replies are skipped.
     */
    private int sentAtStart;

    @Before
    public void start() throws Exception {
        host.start();
        // The plugins are registered before any scheme is sent, so that each scheme has a
        // receiver.
        for (String plugin : new String[] {"GamebasePlugin", "GamebaseAuthPlugin", "GamebaseNetworkPlugin"}) {
            host.exec("init com.pridalio.gamebase.gamebaseplugin." + plugin);
        }
        // jsonData is itself a JSON string, hence the escaped quotes inside the outer message.
        host.exec("async {\"scheme\":\"gamebase://initialize\",\"handle\":1,\"gameObjectName\":\"" + unity + "\","
                + "\"requestMethodName\":\"On\",\"jsonData\":\"{\\\"appID\\\":\\\"sample-app\\\","
                + "\\\"appVersion\\\":\\\"1.0.0\\\",\\\"displayLanguageCode\\\":\\\"ko\\\"}\"}");
        // sentAtStart is still 0 here, so received() scans the whole log; only the unique object
        // name keeps other tests' replies out.
        await("gamebase://initialize", 1);
        // Login state can outlive a test, so logging out here makes every test start without a
        // user.
        if (Gamebase.getUserID() != null) {
            call("async", "logout", "");
            await("gamebase://logout", 1);
        }
        sentAtStart = UnityHost.sent().size();
    }

    private void call(String kind, String scheme, String jsonData) throws Exception {
        // The handle is fixed at 9 because replies are matched by object name and scheme, not by
        // handle; kind is the host command, "async" or "sync".
        host.exec(kind + " " + new JSONObject().put("scheme", "gamebase://" + scheme).put("handle", 9)
                .put("gameObjectName", unity).put("requestMethodName", "On").put("jsonData", jsonData));
    }

    private static String sync(String scheme) {
        // Goes straight to the receiver and returns its synchronous answer, without passing
        // through the host or the game object.
        return UnityMessageReceiver.getSync("{\"scheme\":\"gamebase://" + scheme + "\"}");
    }

    /** jsonData of what this test's Unity object got under the scheme, oldest first. */
    private List<String> received(String scheme) throws Exception {
        List<String> found = new ArrayList<>();
        List<String> sent = UnityHost.sent();
        synchronized (sent) {
            // Replies may arrive on other threads meanwhile.
            sent = new ArrayList<>(sent);
        }
        // Math.min keeps the sublist in range if the log holds fewer lines than sentAtStart.
        for (String line : sent.subList(Math.min(sentAtStart, sent.size()), sent.size())) {
            // Lines read "<object>.<method>: <json>"; the dot in the prefix stops Unity1 from also
            // matching lines for Unity10.
            if (line.startsWith(unity + ".")) {
                JSONObject message = new JSONObject(line.split(": ", 2)[1]);
                if (message.getString("scheme").equals(scheme)) {
                    found.add(message.getString("jsonData"));
                }
            }
        }
        return found;
    }

    /** Runs the looper until the scheme has got the count (at most 5 s); returns what it got. */
    private List<String> await(String scheme, int count) throws Exception {
        // At most 100 waits of 0.05 s, which is 5 s. Fewer messages than count may come back, so a
        // caller's get(0) then fails with IndexOutOfBoundsException.
        for (int i = 0; i < 100 && received(scheme).size() < count; i++) {
            host.waitFor(0.05);
        }
        return received(scheme);
    }

    private void login() throws Exception {
        call("async", "login", "{\"providerName\":\"guest\"}");
        await("gamebase://login", 1);
    }

    private int heartbeats() {
        int count = 0;
        for (JSONObject frame : host.gateway.received) {
            // optString gives "" for frames without apiId, so those frames add 0.
            count += frame.optString("apiId").equals("heartbeat") ? 1 : 0;
        }
        return count;
    }

    private static String title() {
        // String.valueOf turns a null title into "null" rather than throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void aPushInTheBackgroundIsHeldUntilTheAppComesBack() throws Exception {
        call("sync", "addServerPushEvent", "");
        host.exec("app background");
        host.exec("server push notice held");
        // The wait gives a delivery time to happen, so that the zero below shows the push was
        // held.
        host.waitFor(0.5);
        assertEquals(0, received("gamebase://addServerPushEvent").size());
        host.exec("app foreground");
        assertEquals("{\"type\":\"notice\",\"data\":\"held\"}", await("gamebase://addServerPushEvent", 1).get(0));
    }

    @Test
    public void heartbeatOfAMemberBannedWhileLoggedInAnswersCode7() throws Exception {
        call("sync", "addObserver", "");
        login();
        host.exec("server ban U1001");
        // Advancing the host's clock by 120 is what brings the next heartbeat, whose answer
        // reports the ban.
        host.exec("advance 120");
        assertEquals("{\"type\":\"heartbeat\",\"data\":{\"code\":7}}", await("gamebase://addObserver", 1).get(0));
    }

    @Test
    public void kickoutRunsEachStepAndTheListenerHearsWhenThePopupCloses() throws Exception {
        call("sync", "addServerPushEvent", "");
        login();
        int heartbeats = heartbeats();
        host.exec("server push appKickout");
        // Up to 5 s, until the kickout has logged the user out.
        for (int i = 0; i < 100 && Gamebase.getUserID() != null; i++) {
            host.waitFor(0.05);
        }
        assertNull(Gamebase.getUserID());
        assertEquals("로그아웃", title());
        assertEquals("서버가 이 세션을 종료했습니다 (appKickout).", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        host.exec("advance 120");
        host.waitFor(0.5);
        // An unchanged heartbeat count shows the kickout stopped the heartbeat.
        assertEquals(heartbeats, heartbeats());
        // The listener is told only once the popup closes, so nothing has arrived yet.
        assertEquals(0, received("gamebase://addServerPushEvent").size());

        host.exec("press positive");
        assertEquals("{\"type\":\"appKickout\",\"data\":\"\"}", await("gamebase://addServerPushEvent", 1).get(0));
    }

    @Test
    public void kickoutRunsOnlyTheFlaggedStepsAndWithoutPopupAnswersAtOnce() throws Exception {
        call("sync", "addServerPushEvent", "");
        login();
        assertTrue(GamebaseWebSocket.getInstance().isConnected());
        host.exec("server push transferKickout disconnect");
        // With no popup, the listener hears at once, and the socket is closed while the user stays
        // logged in.
        assertEquals(1, await("gamebase://addServerPushEvent", 1).size());
        assertFalse(GamebaseWebSocket.getInstance().isConnected());
        assertEquals("U1001", Gamebase.getUserID());
        // No dialog activity covers the game.
        assertTrue(host.top() == host.activity);
    }

    @Test
    public void networkSchemesAnswerTheDeviceAndTheListenerHearsEachChangeOfType() throws Exception {
        call("sync", "addOnChangedStatusListener", "");
        host.exec("network wifi");
        assertEquals("{\"isConnected\":true}", sync("isConnected"));
        assertEquals("1", sync("getType"));
        assertEquals("WIFI", sync("getTypeName"));
        // The second wifi is no change of type, so the listener hears nothing; the list below has
        // one entry per change.
        host.exec("network wifi");
        host.exec("network none");
        assertEquals("{\"isConnected\":false}", sync("isConnected"));
        assertEquals("-1", sync("getType"));
        assertEquals("{\"isSuccess\":true}", sync("removeOnChangedStatusListener"));
        host.exec("network mobile");
        // Each entry is the type as text: 1 for wifi, then -1 for none; mobile came after the
        // removal and is missing.
        assertEquals("[1, -1]", received("gamebase://addOnChangedStatusListener").toString());
    }

    @Test
    public void observersHearNetworkLaunchingAndHeartbeatUntilRemoved() throws Exception {
        call("sync", "addObserver", "");
        login();
        host.exec("network mobile");
        host.exec("server status 303 Server maintenance");
        host.exec("server withdraw U1001");
        host.exec("advance 120");
        // Three events: network, launching and heartbeat; only network comes first, so the other
        // two are checked with contains.
        List<String> heard = await("gamebase://addObserver", 3);
        sync("removeObserver");
        host.exec("network wifi");
        host.waitFor(0.2);
        // The wifi change after removeObserver added nothing.
        assertEquals(heard, received("gamebase://addObserver"));
        assertEquals("{\"type\":\"network\",\"data\":{\"code\":0,\"message\":\"mobile\"}}", heard.get(0));
        assertTrue(heard.contains("{\"type\":\"launching\",\"data\":{\"code\":303,\"message\":\"Server maintenance\"}}"));
        assertTrue(heard.contains("{\"type\":\"heartbeat\",\"data\":{\"code\":6}}"));
    }

    @Test
    public void serverPushReachesTheListenerUntilItIsRemoved() throws Exception {
        call("sync", "addServerPushEvent", "");
        host.exec("server push notice {\"event\":\"double-exp\"}");
        // The text after the type travels as a plain string, so its JSON arrives escaped inside
        // data.
        assertEquals("{\"type\":\"notice\",\"data\":\"{\\\"event\\\":\\\"double-exp\\\"}\"}",
                await("gamebase://addServerPushEvent", 1).get(0));
        sync("removeServerPushEvent");
        host.exec("server push notice again");
        assertEquals(1, received("gamebase://addServerPushEvent").size());
    }
}
