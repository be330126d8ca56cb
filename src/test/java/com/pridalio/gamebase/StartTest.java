/*
 * Boots the host and registers all seven plugins before each test. The tests then check that the
 * activity activates the SDK, that an unknown plugin class leaves later calls working, and that
 * the sync getters match the SDK's own static getters. setDebugMode is checked through the log
 * lines that get through. sync sends a scheme with no jsonData straight to getSync and returns its
 * string.
 */
package com.pridalio.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.example.UnityHost;
import com.pridalio.gamebase.communicator.UnityMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

/** The start: Unity launches the activity, registers the plugins and asks the sync getters. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final UnityHost host = new UnityHost();

    @Before
    public void start() throws Exception {
        host.start();
        for (String plugin : new String[] {"GamebasePlugin", "GamebaseAuthPlugin", "GamebaseLaunchingPlugin",
                "GamebaseNetworkPlugin", "GamebasePurchasePlugin", "GamebasePushPlugin", "GamebaseUtilPlugin"}) {
            host.exec("init com.pridalio.gamebase.gamebaseplugin." + plugin);
        }
    }

    private static String sync(String scheme) {
        // getSync returns the value directly, without an answer line being sent.
        return UnityMessageReceiver.getSync("{\"scheme\":\"gamebase://" + scheme + "\"}");
    }

    @Test
    public void theActivityActivatesGamebase() {
        assertNotNull(GamebaseSystemInfo.getInstance().getApplicationContext());
    }

    @Test
    public void anUnknownPluginClassIsOnlyLogged() throws Exception {
        // A sync call after the bad init still answers, so the failure did not stop the receiver.
        host.exec("init com.pridalio.gamebase.gamebaseplugin.NoSuchPlugin");
        assertEquals(Gamebase.getSDKVersion(), sync("getSDKVersion"));
    }

    @Test
    public void syncGettersAnswerWhatTheCodeComputes() {
        assertEquals(Gamebase.getSDKVersion(), sync("getSDKVersion"));
        // Compared against the default Locale's country rather than the SDK's own getter.
        assertEquals(Locale.getDefault().getCountry(), sync("getCountryCodeOfDevice"));
        assertEquals(Gamebase.getCountryCode(), sync("getCountryCode"));
        assertEquals(Gamebase.getCountryCodeOfUSIM(), sync("getCountryCodeOfUSIM"));
        assertEquals(Gamebase.getCarrierCode(), sync("getCarrierCode"));
        assertEquals(Gamebase.getCarrierName(), sync("getCarrierName"));
    }

    @Test
    public void setDebugModeChangesTheLogLevel() throws Exception {
        // The message has no handle or target names, and the test asserts right after exec, so the
        // effect on state must be applied before exec returns.
        host.exec("async {\"scheme\":\"gamebase://setDebugMode\",\"jsonData\":\"{\\\"isDebugMode\\\":true}\"}");
        assertTrue(Gamebase.isDebugMode());
        ShadowLog.clear();
        Logger.d("StartTest", "debug line");
        // With debug on, the debug line reaches the log.
        assertEquals(1, ShadowLog.getLogsForTag("StartTest").size());

        // A payload without isDebugMode changes nothing.
        host.exec("async {\"scheme\":\"gamebase://setDebugMode\",\"jsonData\":\"{}\"}");
        assertTrue(Gamebase.isDebugMode());

        host.exec("async {\"scheme\":\"gamebase://setDebugMode\",\"jsonData\":\"{\\\"isDebugMode\\\":false}\"}");
        assertFalse(Gamebase.isDebugMode());
        ShadowLog.clear();
        Logger.d("StartTest", "debug line");
        Logger.w("StartTest", "warning line");
        // With debug off, the debug line is dropped and only the warning is left: one entry, of
        // type WARN.
        assertEquals(1, ShadowLog.getLogsForTag("StartTest").size());
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("StartTest").get(0).type);
    }
}
