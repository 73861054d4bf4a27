package com.miritec.android.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.login_screens.FueIntroActivity;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.koko.KokoSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The debug settings screen: pointing the app at another API URL. */
@RunWith(RobolectricTestRunner.class)
public class DebugSettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void debugBuild() {
        AppConfig.flagOne = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", "http://127.0.0.1:1/v3");
    }

    private DebugSettingsActivity enterUrl(String url) throws InterruptedException {
        DebugSettingsActivity activity = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();
        EditText urlText = activity.findViewById(R.id.edit_url_exit_text);
        assertEquals("http://127.0.0.1:1/v3", urlText.getText().toString());
        urlText.setText(url);
        KokoSession.tap(activity.findViewById(R.id.ok_url_btn));
        for (int i = 0; i < 20 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return activity;
    }

    @Test
    public void okStoresTheApiUrlAndRestartsAtTheIntro() throws Exception {
        DebugSettingsActivity activity = enterUrl("http://127.0.0.1:8080/v3");

        assertEquals("http://127.0.0.1:8080/v3", SettingsProvider.getString(app, "pref_key_debug_api_url", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FueIntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anInvalidUrlIsNotStored() throws Exception {
        DebugSettingsActivity activity = enterUrl("not a url");

        assertEquals("http://127.0.0.1:1/v3", SettingsProvider.getString(app, "pref_key_debug_api_url", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
