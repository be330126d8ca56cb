/*
 * Stores an encrypted string through PreferencesUtil and reads it back. The raw stored value must
 * differ from the plaintext, and a missing key must give the caller's default.
 */
package com.pridalio.android.gamebase.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Encrypted strings in the preferences. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilTest {

    @Test
    public void anEncryptedStringComesBackAndAMissingOneGivesTheDefault() {
        // initialize has to run before any put or get.
        PreferencesUtil.initialize(RuntimeEnvironment.getApplication(), "gamebase");
        PreferencesUtil.putEncryptedString("token", "secret");
        assertNotEquals("secret", PreferencesUtil.getString("token", null));
        assertEquals("secret", PreferencesUtil.getEncryptedString("token", null));
        assertEquals("plain", PreferencesUtil.getEncryptedString("missing", "plain"));
    }
}
