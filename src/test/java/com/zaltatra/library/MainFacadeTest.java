/*
 * Calls MainFacade and AudioManagement the way Unity's C# code does, through the host's facade and
 * audio verbs; call runs a verb and returns the value ZaltatraVerbs recorded for it. start resets
 * MainFacade's static mainActivity, clears UnityPlayer.sentMessages, and initializes with null.
 * The permission tests answer the system prompt with the answer verb and compare the OnEvent lines
 * sent to ZaltaTraPlugin. The other tests set up Robolectric shadows of system services and check
 * what the facade returns.
 */
package com.zaltatra.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.pridalio.example.UnityHost;
import com.pridalio.example.ZaltatraVerbs;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Unity's C# calls on MainFacade and AudioManagement, through the example's verbs. */
@RunWith(RobolectricTestRunner.class)
public class MainFacadeTest {

    private final UnityHost host = new UnityHost();

    @Before
    public void start() throws Exception {
        host.start();
        // MainFacade keeps the first activity for good; each test has an activity of its own.
        ReflectionHelpers.setStaticField(MainFacade.class, "mainActivity", null);
        UnityPlayer.sentMessages.clear();
        host.exec("facade initialize null");
    }

    private Object call(String line) throws Exception {
        host.exec(line);
        // Results come back boxed, so the assertions compare objects such as true, 0 or 0.0.
        return ZaltatraVerbs.result;
    }

    private Object system(String name) {
        // Gives tests the application context's service, whose shadow they set up.
        return host.activity.getApplicationContext().getSystemService(name);
    }

    @Test
    public void initializeWithoutAnActivityTakesUnitysCurrentOne() {
        assertSame(UnityPlayer.currentActivity, MainFacade.getMainActivity());
        // With null passed, initialize took Unity's current activity, which is the host's.
        assertSame(host.activity, MainFacade.getMainActivity());
    }

    /** The send intent that shareInfo started through the chooser. */
    private Intent shared() {
        // shareInfo starts a chooser whose EXTRA_INTENT holds the send intent;
        // getNextStartedActivity consumes it, so each call reads the next start.
        return shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareInfoStartsTheSendIntent() throws Exception {
        // true means the share was started; the image path becomes the stream Uri.
        assertEquals(true, call("facade shareInfo {\"title\":\"T\",\"message\":\"M\",\"imagePath\":\"content://a/1\"}"));
        Intent sent = shared();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("T", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("M", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://a/1"), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // A missing imagePath and a null one both leave out the stream extra.
        assertEquals(true, call("facade shareInfo {\"title\":\"T\",\"message\":\"M\"}"));
        assertNull(shared().getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(true, call("facade shareInfo {\"title\":\"T\",\"message\":\"M\",\"imagePath\":null}"));
        assertNull(shared().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareInfoRefusesEmptyOrUnreadableJson() throws Exception {
        // An empty string and broken JSON both answer false and start nothing.
        assertEquals(false, call("facade shareInfo \"\""));
        assertEquals(false, call("facade shareInfo {not json"));
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }

    @Test
    public void countryCodeAndSignalStrength() throws Exception {
        // The SIM country set on the telephony shadow is what getCountryCode returns.
        shadowOf((TelephonyManager) system(Context.TELEPHONY_SERVICE)).setSimCountryIso("kr");
        assertEquals("kr", call("facade getCountryCode"));
        assertEquals(0.0, call("facade networkSignalStrength"));
    }

    @Test
    public void networkStateIsNoneWifiOrMobile() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) system(Context.CONNECTIVITY_SERVICE);
        // Pairs of network type and expected state: wifi gives 1, mobile 2, and ethernet 0 like no
        // network.
        int[][] cases = {{ConnectivityManager.TYPE_WIFI, 1}, {ConnectivityManager.TYPE_MOBILE, 2},
                {ConnectivityManager.TYPE_ETHERNET, 0}};
        for (int[] c : cases) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, c[0], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(c[1], call("facade checkNetworkState"));
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the state is 0.
        assertEquals(0, call("facade checkNetworkState"));
    }

    @Test
    public void grantPermissionsAsksTheUserAndAnswersUnityUnderTheKey() throws Exception {
        assertEquals(false, call("facade hasPermission android.permission.CAMERA"));
        // The permissions are joined with ":" after the key k1.
        host.exec("facade grantPermissions k1 android.permission.CAMERA:android.permission.RECORD_AUDIO");
        host.exec("answer granted");
        assertEquals(true, call("facade hasPermission android.permission.RECORD_AUDIO"));

        // The fragment removed itself, so a second request is asked again.
        host.exec("facade grantPermissions k2 android.permission.ACCESS_FINE_LOCATION");
        host.exec("answer denied");
        assertEquals(false, call("facade hasPermission android.permission.ACCESS_FINE_LOCATION"));
        // k1 was granted, so it gets onGrantPermissions with responseCode 0; k2 was denied, so
        // onGrantPermissionsFail with 1. Both lines carry the same 18.
        assertEquals(Arrays.asList(
                "ZaltaTraPlugin.OnEvent: onGrantPermissions:k1:18:{\"responseCode\":0}",
                "ZaltaTraPlugin.OnEvent: onGrantPermissionsFail:k2:18:{\"responseCode\":1}"), UnityHost.sent());
    }

    @Test
    public void aSecondFacadeAsksTheUserToo() throws Exception {
        MainFacade second = new MainFacade();
        second.initialize(host.activity);
        second.grantPermissions("k4", "android.permission.CAMERA");
        // The second facade's request is only asked once its started activities have run.
        host.runStartedActivities();
        host.exec("answer granted");
        assertEquals(Arrays.asList("ZaltaTraPlugin.OnEvent: onGrantPermissions:k4:18:{\"responseCode\":0}"),
                UnityHost.sent());
    }

    @Test
    public void noPermissionsSucceedAtOnce() throws Exception {
        // An empty permission list is answered at once with success, without any answer verb.
        host.exec("facade grantPermissions k3 \"\"");
        assertEquals(Arrays.asList("ZaltaTraPlugin.OnEvent: onGrantPermissions:k3:18:{\"responseCode\":0}"),
                UnityHost.sent());
    }

    @Test
    public void aLongMessageReachesUnityInPiecesOf1024() throws Exception {
        // A key of 2500 'k's makes the whole message 19 + 2500 + 4 + 18 = 2541 characters.
        String key = new String(new char[2500]).replace('\0', 'k');
        host.exec("facade unityMessage onGrantPermissions " + key + " 0");
        String whole = "onGrantPermissions:" + key + ":18:{\"responseCode\":0}";
        // The message is cut into 1024, 1024 and 493 characters, each sent as its own OnEvent.
        assertEquals(Arrays.asList("ZaltaTraPlugin.OnEvent: " + whole.substring(0, 1024),
                "ZaltaTraPlugin.OnEvent: " + whole.substring(1024, 2048),
                "ZaltaTraPlugin.OnEvent: " + whole.substring(2048)), UnityHost.sent());
    }

    @Test
    public void audioAsksTheDevicesAudioService() throws Exception {
        AudioManager audio = (AudioManager) system(Context.AUDIO_SERVICE);
        shadowOf(audio).setIsMusicActive(true);
        assertEquals(true, call("audio isMusicActive"));
        assertEquals(AudioManager.AUDIOFOCUS_REQUEST_GRANTED, call("audio requestAudioFocus"));
        // Focus is requested for the music stream, with an AudioManagement instance as the
        // listener.
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(audio).getLastAudioFocusRequest().streamType);
        assertEquals(AudioManagement.class, shadowOf(audio).getLastAudioFocusRequest().listener.getClass());
    }
}
