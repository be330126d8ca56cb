/*
 * Runs every check in a single test, because each result depends on the state the one before it
 * left, starting with login before initialize.
 */
package com.pridalio.gamebase;

import static org.junit.Assert.assertEquals;

import com.pridalio.android.gamebase.base.GamebaseError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks login and mapping make before they ask the gateway (own JVM: it starts uninitialized). */
@RunWith(RobolectricTestRunner.class)
public class AuthChecksTest extends AuthCalls {

    @Test
    public void loginAndMappingChecks() throws Exception {
        start();
        assertEquals(GamebaseError.NOT_INITIALIZED, code("login", GUEST));
        assertEquals(0, code("initialize", INITIALIZE));
        assertEquals(0, code("login", GUEST));
        // A user is already logged in, so a second guest login fails.
        assertEquals(GamebaseError.AUTH_IDP_LOGIN_FAILED, code("login", GUEST));
        assertEquals(0, code("logout", ""));
        assertEquals(GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, code("login", "{\"providerName\":\"facebook\"}"));
        // After logout, adding a mapping is refused because no one is logged in.
        assertEquals(GamebaseError.NOT_LOGGED_IN, code("addMapping", GUEST));
    }
}
