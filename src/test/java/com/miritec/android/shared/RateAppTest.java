/*
 * Checks the rate-app prompt in Robolectric. RateAppDialog.maybeShow reads the map-start count
 * that the test writes into SettingsProvider. The test then works the dialogs by clicking their
 * buttons, idling the main looper after each step so that whatever a click posts has run before
 * the next assert.
 */
package com.miritec.android.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.miritec.android.settings.data.SettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Help & support: the prompt to rate the app. */
@RunWith(RobolectricTestRunner.class)
public class RateAppTest {

    @Test
    public void afterFiveMapStartsALikedAppOpensItsStorePage() {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity map = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // With the count at 4 no dialog may appear; the looper is idled first so that a dialog
        // posted to the main thread, not shown at once, would still fail assertNull.
        SettingsProvider.setInt(app, "rate_dialog_map_starts_count", 4);
        RateAppDialog.maybeShow(map, map.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // At 5 the prompt appears, and its positive button opens a second dialog, a separate
        // instance as assertNotSame checks, whose positive button starts the store activity.
        SettingsProvider.setInt(app, "rate_dialog_map_starts_count", 5);
        RateAppDialog.maybeShow(map, map.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog like = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(rate, like);
        like.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The started intent's data must be the market details URI for this package, and the
        // rate_dialog_showed setting must then read true.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertEquals(true, SettingsProvider.getBoolean(app, "rate_dialog_showed", false));
    }
}
