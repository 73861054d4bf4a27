package com.miritec.koko.pillar_child.profile_detail.trip_detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.map_options.MapOptionsView;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A trip summary push opens Ann's drive in detail: she tags herself as passenger, and its event icons offer the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class DriveDetailTest {

    @Test
    public void taggingADriveAsPassengerRecordsTheNewMode() throws Exception {
        // A spinner tells its listener of a new selection after layout, as on a device (not at once on each setSelection).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            long end = System.currentTimeMillis() / 1000 - 3600;
            BackendState.Trip trip = server.state().createTrip(ann, end - 900, end, 37.77, -122.41, 37.78, -122.42, 37.80, -122.44);
            KokoSession.flags(server, "koko", "dvbDriverPassengerToggle");
            RootActivity root = KokoSession.launch();
            View detail = openDrive(root, server, ann, trip);
            assertNotNull(KokoSession.texts(root.getWindow().getDecorView()).toString(),
                    KokoSession.labelled(detail, "ANN's drive details"));

            // The driver/passenger picker in the toolbar: Ann picks "Passenger".
            Spinner mode = detail.findViewById(R.id.driver_type_spinner);
            SafetyTestSupport.await(() -> mode.getAdapter() != null);
            assertNotNull("no driver/passenger picker", mode.getAdapter());
            KokoSession.idle(500);
            assertEquals("opening the drive tagged it", -1, trip.userTag);
            // Ann opens the picker's drop-down and taps its "Passenger" row, whose label lies beside its icon and mark.
            KokoSession.tap(mode);
            ListView rows = KokoSession.find(shadowOf(root.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
            KokoSession.idle(100);
            View passenger = rows.getChildAt(1);
            assertFalse(KokoSession.overlap(passenger.findViewById(R.id.drive_type_tv), passenger.findViewById(R.id.drive_type_iv)));
            rows.performItemClick(passenger, 1, 1); // what the list does when a finger lifts off the row

            SafetyTestSupport.await(() -> trip.userTag == 1);
            assertEquals(1, trip.userTag);
            // Its map options button opens the map options sheet.
            KokoSession.tap(detail.findViewById(R.id.map_options_button));
            KokoSession.idle(500);
            assertNotNull(KokoSession.find(detail, MapOptionsView.class));
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void pressingAnEventIconOfACircleWithoutDriverBehaviourOffersTheSafeDriveUpgrade() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            long end = System.currentTimeMillis() / 1000 - 3600;
            BackendState.Trip trip = server.state().createTrip(ann, end - 900, end, 37.77, -122.41, 37.80, -122.44);
            KokoSession.flags(server, "koko", "kokoPremiumUpsells");
            // The location granted, so that no permission prompt lies over the screen.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            RootActivity root = KokoSession.launch();
            View detail = openDrive(root, server, ann, trip);

            // A finger on the phone usage icon in the drive's card (the counts are locked) offers the upgrade.
            KokoSession.touch(detail, detail.findViewById(R.id.phone_event_iv));
            SafetyTestSupport.await(() -> KokoSession.find(root.getWindow().getDecorView(), KokoDialog.class) != null);

            KokoDialog upsell = KokoSession.find(root.getWindow().getDecorView(), KokoDialog.class);
            assertNotNull("no upsell", upsell);
            String safeDrive = root.getString(R.string.safe_drive_upsell_message, root.getString(R.string.life360_driver_protect));
            assertNotNull(KokoSession.texts(upsell).toString(), KokoSession.labelled(upsell, safeDrive));
        }
    }

    /** Opens the drive as the driving trip summary notification does (PushNotificationFactory), tapped while the app is open. */
    private static View openDrive(RootActivity root, BackendStandIn server, BackendState.Account ann, BackendState.Trip trip) {
        root.onNewIntent(RootActivity.createIntent(root)
                .putExtra("KEY_IS_VIEW_TRIP_DETAILS", true)
                .putExtra("KEY_CIRCLE_ID", server.state().circles().get(0).id)
                .putExtra("KEY_MEMBER_ID", ann.id)
                .putExtra("KEY_TRIP_ID", trip.id)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        SafetyTestSupport.await(() -> KokoSession.top(root).getView() instanceof DriveDetailView
                && KokoSession.labelled(KokoSession.top(root).getView(), "ANN's drive details") != null);
        return KokoSession.top(root).getView();
    }
}
