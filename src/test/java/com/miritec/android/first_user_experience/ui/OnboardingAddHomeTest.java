/*
 * Checks onboarding's add-place step against a local test backend. Saving a named place creates it
 * on the backend at the phone's last known GPS fix. Saving for a user with no circle shows the API
 * error toast once the circle load has run. The mini apps intro screen starts the step. Before
 * each test, signIn starts a fresh server, points the app's debug API URL at it and stores
 * credentials for Ann, who owns a Family circle; stop closes that server after each test. Tests
 * drive the main looper through waitFor while the app's network work runs elsewhere.
 */
package com.miritec.android.first_user_experience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;


import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Onboarding's add-home step: the home place is created in the active circle where the phone is; the mini apps screen's
 * Get started opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingAddHomeTest {

    /**
     * A fresh server for each test; its state holds the accounts, circles and places that the
     * assertions read.
     */
    private BackendStandIn server;
    private Application app;
    /**
     * Ann's circle as held in the server state, so a place the app creates shows up in its places
     * list.
     */
    private BackendState.Circle circle;

    @Before
    public void signIn() throws Exception {
        server = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        // A fixed device id in secure settings, so every run sees the same device identifier.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        AppConfig.flagOne = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        BackendState.Account user = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
        circle = server.state().createCircle(user.id, "Family");
        // Credentials come after the account because the token is issued for that account's id.
        SettingsProvider.setCredentials(app, user.id, server.state().issueToken(user.id), "Bearer");
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Each round idles the main looper and then sleeps 25 ms, for up to 400 rounds (about 10 s),
     * and stops once the condition holds. The sleep gives worker threads time to answer, and
     * idling delivers what they post to the main thread. If the condition never holds, the final
     * assert fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void savingTheHomeStepCreatesTheHomePlaceWhereThePhoneIs() throws Exception {
        // Loads all circles into the cache through the update service, which is started by hand
        // because Robolectric runs no started service by itself.
        Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
        waitFor(() -> CirclesManager.getInstance(app).getCircle(circle.id) != null);
        // The new place goes to the active circle, so Family is made active first.
        CirclesManager.getInstance(app).setActiveCircleById(circle.id);
        // With fine location granted and a GPS last known fix set, the step can place Home at
        // 37.7749, -122.4194.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7749);
        here.setLongitude(-122.4194);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Activity fue = Robolectric.buildActivity(Activity.class).setup().get();
        // The step is not built directly: the intent that startFromActivity starts is taken from
        // the launcher's shadow and used to build the activity, so the test covers the intent the
        // app really sends.
        OnboardingAddPlaceActivity.startFromActivity(fue, 7);
        OnboardingAddPlaceActivity addHome = Robolectric.buildActivity(OnboardingAddPlaceActivity.class,
                shadowOf(fue).getNextStartedActivity()).setup().get();
        KokoSession.type(addHome.findViewById(R.id.edit_place_name), "Home");
        KokoSession.tap(addHome.findViewById(R.id.button_save));

        // The place is created asynchronously, so the test waits for it to reach the backend
        // before checking the name and the latitude, within 1e-4.
        waitFor(() -> !circle.places.isEmpty());
        BackendState.Place home = circle.places.get(0);
        assertEquals("Home", home.name);
        assertEquals(37.7749, home.latitude, 1e-4);
        // Finishing can come after the backend write, so there is a second wait before the result
        // code is checked.
        waitFor(addHome::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(addHome).getResultCode());
    }

    @Test
    public void savingWithNoCircleShowsAnErrorOnceTheCirclesHaveLoaded() throws Exception {
        // Clears the user and circle caches so nothing from Ann remains; Bo, who signs in next,
        // belongs to no circle.
        UserManager.getInstance(app).clearData();
        CirclesManager.getInstance(app).clear();
        BackendState.Account bo = server.state().createAccount("Bo", "Ray", "bo@mail.example", "4155550101", "1", "secret2");
        SettingsProvider.setCredentials(app, bo.id, server.state().issueToken(bo.id), "Bearer");
        Activity fue = Robolectric.buildActivity(Activity.class).setup().get();
        OnboardingAddPlaceActivity.startFromActivity(fue, 7);
        OnboardingAddPlaceActivity addHome = Robolectric.buildActivity(OnboardingAddPlaceActivity.class,
                shadowOf(fue).getNextStartedActivity()).setup().get();
        KokoSession.type(addHome.findViewById(R.id.edit_place_name), "Home");
        KokoSession.tap(addHome.findViewById(R.id.button_save));

        // A one-slot array lets the lambda keep the circle-load intent it finds. Each call takes
        // at most one started service off the queue, and only an action ending in
        // ACTION_GET_ALL_CIRCLES is kept.
        Intent[] load = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && String.valueOf(next.getAction()).endsWith(".CustomIntent.ACTION_GET_ALL_CIRCLES")) load[0] = next;
            return load[0] != null;
        });
        // Running that intent through the update service completes the circle load the save asked
        // for; Bo has no circle, so the step shows the error.
        Robolectric.buildService(UpdateService.class, load[0]).create().startCommand(0, 1);

        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast must carry the same localized message as a default ApiException built for the
        // app, and the step must stay open.
        assertEquals(new ApiException(app).getLocalizedMessage(), ShadowToast.getTextOfLatestToast());
        assertFalse(addHome.isFinishing());
    }

    @Test
    public void getStartedOnTheMiniAppsScreenOpensTheAddPlaceStep() {
        // Needs no backend: the intro screen is set up, and its button label is checked against
        // the get_started string before the touch.
        OnboardingMiniAppsActivity intro = Robolectric.buildActivity(OnboardingMiniAppsActivity.class).setup().get();
        TextView getStarted = intro.findViewById(R.id.button_get_started);
        assertEquals(app.getString(R.string.get_started), getStarted.getText().toString());
        KokoSession.touch(intro.getWindow().getDecorView(), getStarted);
        assertEquals(OnboardingAddPlaceActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
