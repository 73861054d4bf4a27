/*
 * Two tests run the static helpers of SettingsProvider against the test application. The first
 * writes typed values and reads them back, replacing and deleting entries. The second checks
 * sign-in state and the authorization header made from stored credentials.
 */
package com.miritec.android.settings.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App preferences kept in the SettingsProvider content provider ({pkg}.settings). */
@RunWith(RobolectricTestRunner.class)
public class SettingsProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesAreStoredReplacedAndReadBack() {
        SettingsProvider.setInt(app, "frequency", 900000);
        // Writing the same name twice replaces the value, so the read below gives 1800000, not
        // 900000.
        SettingsProvider.setInt(app, "frequency", 1800000);
        SettingsProvider.setBoolean(app, "pref_metric_units", true);
        // Names and values alternate in this call: two pairs are written at once, and each value
        // is read back under its own name.
        SettingsProvider.setStrings(app, "active_circle_id", "c1", "pref_key_debug_api_url", "http://127.0.0.1:1/v3");

        assertEquals(1800000, SettingsProvider.getInt(app, "frequency", 0));
        assertTrue(SettingsProvider.getBoolean(app, "pref_metric_units", false));
        assertEquals("http://127.0.0.1:1/v3", SettingsProvider.getString(app, "pref_key_debug_api_url", null));
        // A name that was never written returns the caller's default, here 7.
        assertEquals(7L, SettingsProvider.getLong(app, "never_set", 7L));
        // deleteByName returns how many entries it removed: 1 for the single stored pair.
        assertEquals(1, SettingsProvider.deleteByName(app, "active_circle_id"));
        assertFalse(SettingsProvider.hasSetting(app, "active_circle_id"));
    }

    @Test
    public void signedInNeedsUserTokenAndTypeAndGivesTheBearerHeader() {
        assertFalse(SettingsProvider.isLoggedIn(app));
        // The header is built from the stored type and token joined by a space: "Bearer" and "abc"
        // give "Bearer abc".
        SettingsProvider.setCredentials(app, "u1", "abc", "Bearer");
        assertTrue(SettingsProvider.isApiAccessAllowed(app));
        assertEquals("Bearer abc", SettingsProvider.getAuthorizationHeader(app));

        // Removing only the token is enough to end sign-in, and with no token there is no header,
        // so the call gives null.
        SettingsProvider.deleteByName(app, "access_token");
        assertFalse(SettingsProvider.isLoggedIn(app));
        assertEquals(null, SettingsProvider.getAuthorizationHeader(app));
    }
}
