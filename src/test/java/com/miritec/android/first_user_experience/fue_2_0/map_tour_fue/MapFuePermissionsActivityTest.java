/*
 * Covers the map tour: the location-permission screen, then the dialogs MainMapActivity shows for
 * the all-set, add-place and upsell steps. Each test sets the tour's step through FueStateManager
 * before it opens a screen. For map steps, onTheMap opens the map, keeps its controller in opened
 * so @After can tear it down, and takes the step's dialog from the fragment manager. Before that,
 * upsell signs in, sets the nativeFUEUpsell flag on the server, and waits until the app has
 * fetched the flag and loaded the circle. Dialog buttons are pressed through the dialog window's
 * decor view.
 */
package com.miritec.android.first_user_experience.fue_2_0.map_tour_fue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.places.PlaceEditActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.backend.BackendStandIn;
import com.miritec.koko.KokoSession;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.android.first_user_experience.fue_2_0.FueStateManager;
import com.miritec.android.invite.circle_codes.CircleCodeValidateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The map tour's location-permission step (its title, asking, then moving on to the circle code step), its all-set
 * confirmation and add-place step on the map, and its last step, the upsell dialog on the map, in each of its layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFuePermissionsActivityTest {

    /** The map screen a test opened, which closes after it as on a device (so that no later circle update lays it out). */
    private static ActivityController<MainMapActivity> opened;

    @After
    public void closeTheMap() {
        // Only tests that opened the map set opened. Pause, stop and destroy run in lifecycle
        // order, and the field is cleared for the next test.
        if (opened != null) {
            opened.pause().stop().destroy();
            opened = null;
        }
    }

    @Test
    public void grantedLocationPermissionMovesOnToTheCircleCodeStep() {
        Application app = RuntimeEnvironment.getApplication();
        FueStateManager.setCurrentState(app, FueStateManager.FueFlowStates.LOCATION_PERMISSION);
        MapFuePermissionsActivity activity = Robolectric.buildActivity(MapFuePermissionsActivity.class).setup().get();
        // A step of the tour: its title shows, with no up arrow.
        int shown = activity.getSupportActionBar().getDisplayOptions();
        // Masking keeps just the title and up-arrow bits, so the result equals DISPLAY_SHOW_TITLE
        // only when the title is on and the up arrow is off. With both on, the masked value also
        // holds DISPLAY_HOME_AS_UP and the check fails.
        assertEquals(ActionBar.DISPLAY_SHOW_TITLE, shown & (ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP));

        KokoSession.tap(activity.findViewById(R.id.access_button));
        // The tap must have requested fine location as the first permission of its request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Robolectric does not answer permission requests itself, so the test grants the
        // permission and delivers the result by hand, using the request's own code.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CircleCodeValidateActivity.class.getName(), next.getComponent().getClassName());
        // Granting must also advance the saved tour state to invite-code entry.
        assertEquals(FueStateManager.FueFlowStates.INVITE_CODE_ENTRY, FueStateManager.getCurrentState(app));
    }

    /** Ann's free circle on the map with the tour at its upsell step (the feature's value picks the layout): the dialog. */
    private static MapFueUpsellDialog upsell(BackendStandIn server, int variant) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SafetyTestSupport.signIn(server);
        String circleId = server.state().circles().get(0).id;
        // The flag's value picks the layout; the tests here pass 1, 3 and 4.
        server.state().setFeatureFlag("nativeFUEUpsell", null, variant);
        // The feature fetch completes later, so the wait polls until the app's copy of the flag
        // equals the requested value.
        Features.update(app, true);
        SafetyTestSupport.await(() -> Features.get(app, "nativeFUEUpsell") == variant);
        // Runs the all-circles update once by hand, then waits until CirclesManager knows the
        // first circle, so the map opens with that circle loaded.
        Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
        SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(circleId) != null);
        return onTheMap(FueStateManager.FueFlowStates.UPSELL, MapFueUpsellDialog.class);
    }

    /** The map opened with the tour at the given step: the step's dialog. */
    private static <T extends Fragment> T onTheMap(FueStateManager.FueFlowStates step, Class<T> dialog) {
        FueStateManager.setCurrentState(RuntimeEnvironment.getApplication(), step);
        // Stored before the search can fail, so closeTheMap tears the map down even when no dialog
        // is found.
        opened = Robolectric.buildActivity(MainMapActivity.class).setup();
        MainMapActivity map = opened.get();
        KokoSession.idle(300);
        // Returns the first fragment of the requested type. If there is none, the AssertionError
        // names the missing dialog class.
        for (Fragment shown : map.getSupportFragmentManager().getFragments()) {
            if (dialog.isInstance(shown)) {
                return dialog.cast(shown);
            }
        }
        throw new AssertionError("no " + dialog.getSimpleName() + " on the map");
    }

    private static void press(MapFueUpsellDialog upsell, int id) {
        // The press goes through the dialog window's decor view, since the dialog's views sit in
        // their own window rather than the map's.
        KokoSession.touch(upsell.getDialog().getWindow().getDecorView(), upsell.getView().findViewById(id));
    }

    @Test
    public void aFingerOnTheUpsellsTrialButtonStartsCheckout() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            MapFueUpsellDialog upsell = upsell(server, 1);
            TextView trial = upsell.getView().findViewById(R.id.start_free_trial_btn);
            press(upsell, R.id.start_free_trial_btn);

            String howToPay = upsell.getString(R.string.iap_how_to_pay);
            // Checkout has to show an alert whose message is the how-to-pay text. The wait checks
            // that an alert exists before reading its message, since getLatestAlertDialog is null
            // until one has shown.
            SafetyTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && howToPay.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            assertEquals(howToPay, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals(upsell.getString(R.string.start_free_trial), trial.getText().toString());
        }
    }

    @Test
    public void theDriverUpsellsCloseIconEndsTheTour() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            MapFueUpsellDialog upsell = upsell(server, 3);
            press(upsell, R.id.dismiss_top);
            // hasState false means the saved tour state was cleared. The dialog must also no
            // longer be added to the map.
            assertFalse("the tour ended", FueStateManager.hasState(RuntimeEnvironment.getApplication()));
            assertFalse(upsell.isAdded());
        }
    }

    @Test
    public void theFourthUpsellsNoThanksShowsAndEndsTheTour() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            MapFueUpsellDialog upsell = upsell(server, 4);
            View noThanks = upsell.getView().findViewById(R.id.dismiss_bottom);
            // In variant 4 the no-thanks view has a background drawable and still leaves the trial
            // button a non-zero height after layout.
            assertNotNull("no thanks has art", noThanks.getBackground());
            assertTrue("no thanks leaves room for the trial button",
                    upsell.getView().findViewById(R.id.start_free_trial_btn).getHeight() > 0);
            press(upsell, R.id.dismiss_bottom);
            assertFalse("the tour ended", FueStateManager.hasState(RuntimeEnvironment.getApplication()));
        }
    }

    @Test
    public void aFingerOnAllSetMovesTheTourOnToItsLastStep() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            SafetyTestSupport.signIn(server);
            // This test loads no circles and sets no flag; the step comes only from the saved tour
            // state.
            AllSetDialog allSet = onTheMap(FueStateManager.FueFlowStates.INVITE_CONFIRMATION, AllSetDialog.class);
            TextView button = allSet.getView().findViewById(R.id.all_set_button);
            assertEquals(allSet.getString(R.string.got_it), button.getText().toString());
            KokoSession.touch(allSet.getDialog().getWindow().getDecorView(), button);
            // Its last step, the upsell, shows nothing with the upsell flag off, so the tour ends.
            assertFalse("the tour ended", FueStateManager.hasState(app));
            assertFalse(allSet.isAdded());
        }
    }

    @Test
    public void aFingerOnTheAddPlaceStepsButtonOpensPlaceEditing() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            SafetyTestSupport.signIn(server);
            String circleId = server.state().circles().get(0).id;
            // As in upsell, the circle is loaded before the map opens at the add-place step.
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(circleId) != null);
            AddPlaceDialog step = onTheMap(FueStateManager.FueFlowStates.ADD_PLACE, AddPlaceDialog.class);
            Activity map = step.requireActivity();
            View screen = step.getDialog().getWindow().getDecorView();
            // The add control is found by its visible label, the add_place string, not by id; null
            // means no view carries that label.
            View add = KokoSession.labelled(screen, map.getString(R.string.add_place));
            assertNotNull("no Add place in the add-place step", add);
            KokoSession.touch(screen, add);
            // Touching it must start PlaceEditActivity from the map.
            assertEquals(PlaceEditActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
