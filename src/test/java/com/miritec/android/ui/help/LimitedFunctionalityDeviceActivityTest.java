/*
 * Checks that LimitedFunctionalityDeviceActivity shows its title and a monthly price sentence once
 * the active circle has been fetched from a BackendStandIn server. The setup points the API base
 * URL at a fresh server, seeds an account and a circle, and stores an issued token. The test
 * itself runs UpdateService, polls until the circle is cached, makes it active, and only then
 * opens the screen.
 */
package com.miritec.android.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The limited-functionality explanation quotes the active circle's monthly premium price, as loaded from the backend. */
@RunWith(RobolectricTestRunner.class)
public class LimitedFunctionalityDeviceActivityTest {

    /**
     * Started in signIn and closed in stop, once per test.
     */
    private BackendStandIn server;
    private Application app;
    private BackendState.Circle circle;

    @Before
    public void signIn() throws Exception {
        server = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Gives the device a fixed ANDROID_ID before any app code reads it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        AppConfig.flagOne = true;
        // Must be set before any backend call, so that the app talks to this server.
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        BackendState.Account ann = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
        circle = server.state().createCircle(ann.id, "Family");
        // Only credentials are stored here; no local user object is set.
        SettingsProvider.setCredentials(app, ann.id, server.state().issueToken(ann.id), "Bearer");
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void theScreenQuotesTheActiveCirclesMonthlyPrice() throws Exception {
        // Here the circle fetch runs inside the test rather than in signIn.
        Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
        // Up to 400 rounds of looper idling plus a 25 ms sleep while the circle is missing from
        // the cache; unlike an asserting wait, it ends silently after the last round.
        for (int i = 0; i < 400 && CirclesManager.getInstance(app).getCircle(circle.id) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The circle is made active before the activity is built, because the screen quotes the
        // active circle's price.
        CirclesManager.getInstance(app).setActiveCircleById(circle.id);

        LimitedFunctionalityDeviceActivity screen = Robolectric.buildActivity(LimitedFunctionalityDeviceActivity.class)
                .setup().get();
        assertEquals("Limited Functionality", screen.getSupportActionBar().getTitle().toString());
        String price = ((TextView) screen.findViewById(R.id.txt_limited_1)).getText().toString();
        // endsWith leaves the start of the sentence free; passing the text as the message prints
        // all of it if the check fails.
        assertTrue(price, price.endsWith("the service costs $4.99 a month."));
    }
}
