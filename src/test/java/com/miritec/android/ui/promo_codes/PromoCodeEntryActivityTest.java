/*
 * Drives the promo-code entry screen against a local BackendStandIn. signIn creates an account
 * with one circle, points the app at the server and stores credentials. It then runs the
 * all-circles fetch and makes that circle active. Each test types a code and presses validate. A
 * well-formed code goes to the server and its refusal comes back as a toast. A code with a dash is
 * refused with a string resource and no request. stop drains pending AsyncTask work before closing
 * the server.
 */
package com.miritec.android.ui.promo_codes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Redeeming a promo code: the entry screen checks the code and sends it to the active circle's purchase endpoint. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeEntryActivityTest {

    private BackendStandIn server;
    private Application app;
    /**
     * The circle as created on the server; its id is how the fetched copy is found and made
     * active.
     */
    private BackendState.Circle circle;

    @Before
    public void signIn() throws Exception {
        server = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        AppConfig.flagOne = true;
        // Points the app's API base URL at the local server.
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        BackendState.Account ann = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
        circle = server.state().createCircle(ann.id, "Family");
        // Stores the user id with a freshly issued token and its type, so the app's calls are made
        // as this account.
        SettingsProvider.setCredentials(app, ann.id, server.state().issueToken(ann.id), "Bearer");
        Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
        // Polls up to 200 times, running queued main-looper work and sleeping 25 ms each pass, so
        // at most about 5 seconds. If the circle never arrives, the loop simply ends and
        // setActiveCircleById below still runs.
        for (int i = 0; i < 200 && CirclesManager.getInstance(app).getCircle(circle.id) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Makes the fetched circle the active one, which the entry screen sends codes for.
        CirclesManager.getInstance(app).setActiveCircleById(circle.id);
    }

    @After
    public void stop() throws Exception {
        // Queues an empty task on AsyncTask's serial executor and waits up to 20 seconds for it.
        // That executor runs tasks one at a time in order, so this returns only after every task
        // queued before it has finished.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get(20, TimeUnit.SECONDS);
        // Delivers the main-thread callbacks those tasks posted while the server is still up.
        ShadowLooper.idleMainLooper();
        server.close();
    }

    @Test
    public void aCodeGoesToTheCirclesPurchaseEndpointAndItsRefusalIsShown() throws Exception {
        PromoCodeEntryActivity screen = Robolectric.buildActivity(PromoCodeEntryActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.promoCodeEditText)).setText("ABC12");
        screen.findViewById(R.id.button_validate).performClick();

        // The answer arrives asynchronously, so the same up-to-5-second poll waits for any toast
        // to appear.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // the stand-in never grants premium: its refusal of this circle's purchase comes back as the toast
        assertEquals("The purchase could not be verified", ShadowToast.getTextOfLatestToast());
        // A refused code must not move on to another screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * The dash is not a word character, so the device itself rejects the code before any request
     * is made.
     */
    @Test
    public void aCodeWithOtherThanWordCharactersIsRefusedOnTheDevice() {
        PromoCodeEntryActivity screen = Robolectric.buildActivity(PromoCodeEntryActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.promoCodeEditText)).setText("AB-12");
        screen.findViewById(R.id.button_validate).performClick();
        // A single main-looper idle, with no polling, is enough for this toast to be shown.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.promo_code_invalid), ShadowToast.getTextOfLatestToast());
    }
}
