/*
 * Checks the map screen's banner, one TextView that shows either the network failure text or the
 * location-permission text. Each test signs in against a BackendStandIn server, runs UpdateService
 * once to load the circles, and waits until CirclesManager has the circle. It then opens
 * MainMapActivity into the static controller, which the @After method pauses, stops and destroys.
 * openMapAfterFailedUpdates raises CirclesManager's failure count four times before the screen
 * opens. A later active-circle update that succeeds must clear isFailing and hide the banner.
 */
package com.miritec.android.shared.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.backend.BackendStandIn;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The map screen's network banner, shown after the circle updates failed four times in a row. */
@RunWith(RobolectricTestRunner.class)
public class MapNetworkBannerTest {

    /**
     * Each test assigns this controller when it opens the map screen.
     */
    private static ActivityController<MainMapActivity> opened;

    /** The map screen closes, as on a device, so that the next test's circle updates reach no member list of it. */
    @After
    public void closeTheMap() {
        opened.pause().stop().destroy();
    }

    @Test
    public void theMapOpensWithTheBannerAfterFailedUpdates() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            MainMapActivity map = openMapAfterFailedUpdates(server);
            assertEquals(View.VISIBLE, map.findViewById(R.id.network_failure_banner).getVisibility());
        }
    }

    @Test
    public void theBannerHidesWhenTheActiveCircleUpdates() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            View banner = openMapAfterFailedUpdates(server).findViewById(R.id.network_failure_banner);

            // startCommand(0, 1) calls the service's onStartCommand directly, with flags 0 and
            // start id 1, in place of the system delivering the intent.
            Robolectric.buildService(UpdateService.class, UpdateService.buildActiveCircleIntent(app, null)).create().startCommand(0, 1);
            // The wait checks both the manager's failing state and the banner's visibility, so it
            // ends only once the view has taken the change.
            SafetyTestSupport.await(() -> !CirclesManager.getInstance(app).isFailing() && banner.getVisibility() == View.GONE);
            assertEquals(View.GONE, banner.getVisibility());
        }
    }

    /** The map's location request, ended without an answer (empty results, as when it is interrupted), leaves the banner asking for location. */
    @Test
    public void aLocationRequestEndedWithoutAnAnswerShowsThePermissionBanner() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            SafetyTestSupport.signIn(server);
            String circleId = server.state().circles().get(0).id;
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(circleId) != null);
            opened = Robolectric.buildActivity(MainMapActivity.class).setup();
            MainMapActivity map = opened.get();
            // No location permission is granted in this test, and the permission request that the
            // map made during setup supplies the request code answered below.
            ShadowActivity.PermissionsRequest request = shadowOf(map).getLastRequestedPermission();

            // The request is answered with two empty arrays, which hold no grant result to read;
            // the banner must then show the location-permission text.
            map.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
            TextView banner = map.findViewById(R.id.network_failure_banner);
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertEquals(map.getString(R.string.location_permission_off_banner_text), banner.getText().toString());
        }
    }

    /** Signed in with location granted and the circles loaded, then four failed updates (the app's own count). */
    private static MainMapActivity openMapAfterFailedUpdates(BackendStandIn server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the screen opens, unlike in the
        // permission-banner test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SafetyTestSupport.signIn(server);
        String circleId = server.state().circles().get(0).id;
        Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
        SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(circleId) != null);
        // Four calls to incrementFailures reproduce four failed updates in a row without making
        // any request fail.
        for (int i = 0; i < 4; i++) {
            CirclesManager.getInstance(app).incrementFailures();
        }
        // The screen is built only after the count has been raised, so the first test can read the
        // banner as VISIBLE straight after setup.
        opened = Robolectric.buildActivity(MainMapActivity.class).setup();
        return opened.get();
    }
}
