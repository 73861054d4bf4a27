package com.miritec.android.shared.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.miritec.android.first_user_experience.login_screens.FueIntroActivity;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher, in Robolectric, against the backend stand-in (README "Starting the app"). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherTakesASignedOutUserToTheIntro() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            AppConfig.flagOne = true;
            SettingsProvider.setStrings(RuntimeEnvironment.getApplication(), "pref_key_debug_api_url", server.baseUrl());
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            Intent next = shadowOf(launcher).getNextStartedActivity();
            System.out.println("start: LauncherActivity -> " + (next == null ? "nothing" : next.getComponent().getClassName()));
            assertEquals(FueIntroActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
