package com.miritec.android.settings.ui;

import static org.junit.Assert.assertNotNull;

import com.belroria.android.friendlocator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen that the drawer opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void showsTheSettingsListWithProfileAndLogout() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertNotNull(settings);
        assertNotNull(settings.findPreference("profile_link"));
        assertNotNull(settings.findPreference("logout"));
    }
}
