/*
 * Runs each auth flow end to end. Schemes go through AuthCalls to the plugins, the SDK talks to
 * the host's gateway, and the tests check the replies, the sync getters and the gateway's records.
 * Every test starts from a fresh host and a successful initialize, so any login state comes only
 * from calls made within that test. received turns the gateway's frames into a string that serves
 * both as an assertion and as the failure message.
 */
package com.pridalio.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.stubs.gateway.GatewayAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/** The auth jobs, each from the start through Unity's schemes, on the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest extends AuthCalls {
    /**
     * The credential form uses provider_name and access_token, unlike providerName in the guest
     * JSON.
     */
    private static final String GOOGLE = "{\"provider_name\":\"google\",\"access_token\":\"google-token-1\"}";

    @Before
    public void initialize() throws Exception {
        start();
        assertEquals(0, code("initialize", INITIALIZE));
    }

    /** The apiIds the gateway received, in order; a heartbeat with its userId. */
    private String received() throws Exception {
        StringBuilder apis = new StringBuilder();
        for (JSONObject frame : host.gateway.received) {
            apis.append(frame.optString("apiId"));
            if (frame.optString("apiId").equals("heartbeat")) {
                apis.append('(').append(new JSONObject(frame.optString("payload")).optString("userId")).append(')');
            }
            // A tokenLogin followed by a heartbeat for user u gives "tokenLogin heartbeat(u) "
            // with a trailing space, which is why a check can use endsWith("tokenLogin ").
            apis.append(' ');
        }
        return apis.toString();
    }

    @Test
    public void guestLoginStartsTheHeartbeatAndTheGettersShowIt() throws Exception {
        JSONObject answer = new JSONObject(call("login", GUEST).getString("jsonData"));
        String userId = answer.getJSONObject("member").getString("userId");
        // The login reply's jsonData holds member and token, and the getters must return those
        // same values.
        assertEquals(userId, sync("getUserID", ""));
        assertEquals(answer.getJSONObject("token").getString("accessToken"), sync("getAccessToken", ""));
        assertEquals("guest", sync("getLastLoggedInProvider", ""));
        assertEquals("[\"guest\"]", sync("getAuthMappingList", ""));
        // The guest idP keeps no user ID, token or profile of its own.
        assertNull(sync("getAuthProviderUserID", "guest"));
        assertNull(sync("getAuthProviderAccessToken", "guest"));
        assertNull(sync("getAuthProviderProfile", "guest"));
        assertNull(sync("getBanInfo", ""));
        // The heartbeat's schedule (2 minutes) moves on; the gateway gets the user's beat.
        host.advance(120);
        // waitFor gives the beat half a second of real time to reach the gateway.
        host.waitFor(0.5);
        assertTrue(received(), received().contains("heartbeat(" + userId + ")"));
    }

    @Test
    public void loginWithAdditionalInfoThenForTheLastProviderWithTheKeptToken() throws Exception {
        String userId = login("loginWithAdditionalInfo", "{\"providerName\":\"guest\",\"additionalInfo\":{}}");
        // A new start of the game: initialize again restores the token from the preferences only.
        assertEquals(0, code("initialize", INITIALIZE));
        // No user is logged in after the new initialize, yet the last-provider login succeeds from
        // the kept token, so the gateway's last frame is tokenLogin.
        assertNull(sync("getUserID", ""));
        assertEquals(userId, login("loginForLastLoggedInProvider", ""));
        assertTrue(received(), received().endsWith("tokenLogin "));
    }

    @Test
    public void loginWithGoogleCredential() throws Exception {
        String userId = login("loginWithCredentialInfo", GOOGLE);
        assertEquals("google", sync("getLastLoggedInProvider", ""));
        assertEquals("[\"google\"]", sync("getAuthMappingList", ""));
        assertEquals(0, code("logout", ""));
        assertEquals(userId, login("loginWithCredentialInfo", GOOGLE));
    }

    @Test
    public void aRejectedIdPLoginIsAnIdPLoginFailure() throws Exception {
        // A credential without access_token is rejected, and no user is left logged in.
        assertEquals(GamebaseError.AUTH_IDP_LOGIN_FAILED, code("loginWithCredentialInfo", "{\"provider_name\":\"google\"}"));
        assertNull(sync("getUserID", ""));
    }

    @Test
    public void logoutEndsTheTokenAndWithdrawMakesANewUser() throws Exception {
        String first = login("login", GUEST);
        String token = sync("getAccessToken", "");
        assertEquals(0, code("logout", ""));
        assertNull(sync("getUserID", ""));
        // Logout also ends the token on the gateway, so the gateway no longer maps it to a user.
        assertNull(host.gateway.members.userOf(token));
        // A guest login after logout finds the same member; after withdraw that member is gone, so
        // the next guest login creates a different one.
        assertEquals(first, login("login", GUEST));
        assertEquals(0, code("withdraw", ""));
        assertNull(sync("getUserID", ""));
        assertNotEquals(first, login("login", GUEST));
    }

    @Test
    public void mappingsAddAndRemove() throws Exception {
        login("login", GUEST);
        assertEquals(0, code("addMappingWithCredentialInfo", GOOGLE));
        // The list keeps the order in which mappings were added, so removing guest and adding it
        // back puts it last.
        assertEquals("[\"guest\",\"google\"]", sync("getAuthMappingList", ""));
        assertEquals(0, code("removeMapping", GUEST));
        assertEquals("[\"google\"]", sync("getAuthMappingList", ""));
        assertEquals(0, code("addMappingWithAdditionalInfo", "{\"providerName\":\"guest\",\"additionalInfo\":{}}"));
        assertEquals(0, code("removeMapping", GUEST));
        assertEquals(0, code("addMapping", GUEST));
        assertEquals("[\"google\",\"guest\"]", sync("getAuthMappingList", ""));
    }

    @Test
    public void mappingRules() throws Exception {
        login("loginWithCredentialInfo", GOOGLE);
        assertEquals(0, code("logout", ""));
        login("login", GUEST);
        // The credential already belongs to the first member, guest is already mapped, and guest
        // is the only idP left, so all three calls fail and the list is unchanged.
        assertEquals(GamebaseError.AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER, code("addMappingWithCredentialInfo", GOOGLE));
        assertEquals(GamebaseError.AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP, code("addMapping", GUEST));
        assertEquals(GamebaseError.AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP, code("removeMapping", GUEST));
        assertEquals("[\"guest\"]", sync("getAuthMappingList", ""));
    }

    @Test
    public void transferKeyIssuedThenUsed() throws Exception {
        String userId = login("login", GUEST);
        JSONObject key = new JSONObject(call("issueTransferKey", "{\"expiresIn\":600}").getString("jsonData"));
        // The key is 8 letters or digits. expiresIn is in seconds and the dates are in
        // milliseconds, so 600 gives a span of 600000.
        assertTrue(key.toString(), key.getString("transferKey").matches("[A-Za-z0-9]{8}"));
        assertEquals(600000, key.getLong("expireDate") - key.getLong("regDate"));
        assertEquals(0, code("logout", ""));
        assertEquals(userId, login("requestTransfer", "{\"transferKey\":\"" + key.getString("transferKey") + "\"}"));
        assertEquals("guest", sync("getLastLoggedInProvider", ""));
    }

    @Test
    public void transferKeyRules() throws Exception {
        // A 6-character key is refused locally as an invalid parameter, so no
        // transferKeyWithIdPLogin frame reaches the gateway. An unknown 8-character key does reach
        // the gateway and comes back as not existing.
        assertEquals(GamebaseError.INVALID_PARAMETER, code("requestTransfer", "{\"transferKey\":\"K00001\"}"));
        assertTrue(received(), !received().contains("transferKeyWithIdPLogin"));
        assertEquals(GamebaseError.AUTH_TRANSFERKEY_NOT_EXIST, code("requestTransfer", "{\"transferKey\":\"K0000009\"}"));
        login("login", GUEST);
        String used = new JSONObject(call("issueTransferKey", "{}").getString("jsonData")).getString("transferKey");
        String expiring = new JSONObject(call("issueTransferKey", "{\"expiresIn\":1}").getString("jsonData")).getString("transferKey");
        // A key works once; a second use is refused as consumed.
        assertEquals(0, code("requestTransfer", "{\"transferKey\":\"" + used + "\"}"));
        assertEquals(GamebaseError.AUTH_TRANSFERKEY_CONSUMED, code("requestTransfer", "{\"transferKey\":\"" + used + "\"}"));
        // 1.1 s of real time outlasts the 1 s expiry, so the key has expired by the time it is
        // used.
        Thread.sleep(1100);
        assertEquals(GamebaseError.AUTH_TRANSFERKEY_EXPIRED, code("requestTransfer", "{\"transferKey\":\"" + expiring + "\"}"));
    }

    @Test
    public void bannedLoginShowsTheBanPopupAndItsDetailPage() throws Exception {
        String userId = login("login", GUEST);
        assertEquals(0, code("logout", ""));
        GatewayAuth.ban(host.gateway, userId, false);
        // send rather than call, because the reply comes only after the popup closes; the handle
        // is kept and read at the end.
        int login = send("login", GUEST);
        host.waitFor(0.5);
        assertEquals("This account has been banned.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();

        // The detail page: the asset asks gamebase://getBanInfo, and BanDetailProtocol answers it.
        WebViewActivity page = (WebViewActivity) host.top();
        WebView webView = page.findViewById(R.id.webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/www/ban/gamebase-banInfo.html", url);
        try (InputStream asset = page.getAssets().open("www/ban/gamebase-banInfo.html")) {
            assertTrue(new Scanner(asset).useDelimiter("\\A").next().contains("gamebase://getBanInfo?callback=setBanInfo"));
        }
        // The web view's client answers the protocol with a javascript call that starts with the
        // labels and the userId.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "gamebase://getBanInfo?callback=f");
        assertTrue(shadowOf(webView).getLastLoadedUrl(),
                shadowOf(webView).getLastLoadedUrl().startsWith("javascript:f(\"Ban details\", \"Description\", \"User ID\", \"" + userId + "\""));

        // Closing the page brings the popup back; its close ends the login with code 7.
        int dialogs = ShadowDialog.getShownDialogs().size();
        host.back();
        host.idle();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Only now does the login reply arrive.
        assertEquals(GamebaseError.BANNED_MEMBER, new JSONObject(reply(login).getString("gamebaseError")).getInt("code"));
        JSONObject ban = new JSONObject(sync("getBanInfo", ""));
        assertEquals(userId, ban.getString("userId"));
        // ban called with false gives banType TEMPORARY in the stored ban info.
        assertEquals("TEMPORARY", ban.getString("banType"));
    }
}
