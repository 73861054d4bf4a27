package com.miritec.koko.pillar_child.profile_detail.driver_report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluelinelabs.conductor.Controller;
import com.google.gson.JsonObject;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailController;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportController;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportScreen;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.model_store.places.CompoundCircleId;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drive reports, opened as the safety dashboard opens them: this week's drives of a member and of the family. */
@RunWith(RobolectricTestRunner.class)
public class DriveReportTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void memberWeeklyReportCountsThisWeeksDrivesUnderTheMembersHeaderAndItsBackArrowCloses() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            String circleId = server.state().circles().get(0).id;
            long now = System.currentTimeMillis() / 1000;
            for (int i = 1; i <= 3; i++) {
                server.state().createTrip(ann, now - 3600 * i, now - 3600 * i + 900, 37.77, -122.41, 37.80, -122.27);
            }
            // The location granted, so that no permission prompt takes the back press.
            org.robolectric.Shadows.shadowOf(app).grantPermissions(
                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            RootActivity root = KokoSession.launch();

            KokoSession.push(root, new DriverReportBuilder((AppComponent) app, new ProfileRecord(10), circleId, "",
                    new CompoundCircleId(ann.id, circleId)).createScreen());
            SafetyTestSupport.await(() -> shown(KokoSession.top(root)).contains("3"));

            assertTrue(KokoSession.top(root) instanceof DriverReportController);
            assertTrue(shown(KokoSession.top(root)).toString(), shown(KokoSession.top(root)).contains("3"));

            // The header shows the member's name beside the avatar, and its back arrow closes the report.
            View screen = KokoSession.top(root).getView();
            KokoSession.idle(100);
            assertTrue(screen.findViewById(R.id.name_text).isShown());
            assertFalse(KokoSession.overlap(screen.findViewById(R.id.backspace), screen.findViewById(R.id.name_text)));
            KokoSession.tap(screen.findViewById(R.id.backspace));
            SafetyTestSupport.await(() -> !(KokoSession.top(root) instanceof DriverReportController));
            assertFalse(String.valueOf(KokoSession.top(root)), KokoSession.top(root) instanceof DriverReportController);
        }
    }

    @Test
    public void familyReportShowsTheWholeCirclesDrives() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            String circleId = server.state().circles().get(0).id;
            long now = System.currentTimeMillis() / 1000;
            for (int i = 1; i <= 3; i++) {
                server.state().createTrip(ann, now - 3600 * i, now - 3600 * i + 900, 37.77, -122.41, 37.80, -122.27);
            }
            // The family report with the redesign: all members first.
            KokoSession.flags(server, "kokoFamilyDriveReport", "driveReportRedesign");
            RootActivity root = KokoSession.launch();

            // With the redesign the safety dashboard opens the family report with no member.
            KokoSession.push(root, new FamilyDriveReportScreen((AppComponent) app, new ProfileRecord(10), circleId, "", null)
                    .createRoute());
            SafetyTestSupport.await(() -> shown(KokoSession.top(root)).contains("3"));

            assertTrue(KokoSession.top(root) instanceof FamilyDriveReportController);
            assertTrue(shown(KokoSession.top(root)).toString(), shown(KokoSession.top(root)).contains("3"));
        }
    }

    @Test
    public void memberWeeklyReportsBackArrowShowsLastWeek() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            String circleId = server.state().circles().get(0).id;
            driveAnHourAgo(server, ann);
            RootActivity root = KokoSession.launch();
            KokoSession.push(root, new DriverReportBuilder((AppComponent) app, new ProfileRecord(10), circleId, "",
                    new CompoundCircleId(ann.id, circleId)).createScreen());
            SafetyTestSupport.await(() -> shown(KokoSession.top(root)).contains("1"));
            View screen = KokoSession.top(root).getView();

            // A finger on the back arrow, beside the week's name, asks for last week.
            KokoSession.touch(screen, screen.findViewById(R.id.backward_arrow_iv));
            SafetyTestSupport.await(() -> !shown(KokoSession.top(root)).contains("This week"));

            assertFalse(shown(KokoSession.top(root)).toString(), shown(KokoSession.top(root)).contains("This week"));
        }
    }

    @Test
    public void familyReportsBackArrowShowsLastWeek() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            String circleId = server.state().circles().get(0).id;
            driveAnHourAgo(server, ann);
            KokoSession.flags(server, "kokoFamilyDriveReport", "driveReportRedesign");
            RootActivity root = KokoSession.launch();
            KokoSession.push(root, new FamilyDriveReportScreen((AppComponent) app, new ProfileRecord(10), circleId, "", null)
                    .createRoute());
            SafetyTestSupport.await(() -> shown(KokoSession.top(root)).contains("1"));
            View screen = KokoSession.top(root).getView();

            // A finger on the summary card's back arrow, below the toolbar and beside the week's name, asks for last week.
            KokoSession.touch(screen, screen.findViewById(R.id.backward_arrow_iv_v2));
            SafetyTestSupport.await(() -> !weekName(screen, R.id.week_tv_v2).equals("This week"));

            assertFalse(weekName(screen, R.id.week_tv_v2), weekName(screen, R.id.week_tv_v2).equals("This week"));
        }
    }

    @Test
    public void familyReportWithoutRedesignStepsBackAWeek() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            String circleId = server.state().circles().get(0).id;
            driveAnHourAgo(server, ann);
            KokoSession.flags(server, "kokoFamilyDriveReport");
            RootActivity root = KokoSession.launch();
            KokoSession.push(root, new FamilyDriveReportScreen((AppComponent) app, new ProfileRecord(10), circleId, ann.id,
                    new CompoundCircleId(ann.id, circleId)).createRoute());
            SafetyTestSupport.await(() -> shown(KokoSession.top(root)).contains("1"));
            View screen = KokoSession.top(root).getView();

            // Without the redesign the week arrows sit in the week row below the member tabs.
            KokoSession.touch(screen, screen.findViewById(R.id.backward_arrow_iv));
            SafetyTestSupport.await(() -> !weekName(screen, R.id.week_tv).equals("This week"));

            assertFalse(weekName(screen, R.id.week_tv), weekName(screen, R.id.week_tv).equals("This week"));
        }
    }

    @Test
    public void familyReportsEventCardOpensTheDrivesWithThatEvent() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            String circleId = server.state().circles().get(0).id;
            JsonObject phoneUse = new JsonObject();
            phoneUse.addProperty("eventType", "DISTRACTED");
            phoneUse.addProperty("eventId", "phone-1");
            phoneUse.add("location", new com.google.gson.Gson().toJsonTree(java.util.Map.of("lat", 37.78, "lon", -122.35)));
            driveAnHourAgo(server, ann).events.add(phoneUse);
            KokoSession.flags(server, "kokoFamilyDriveReport");
            RootActivity root = KokoSession.launch();
            KokoSession.push(root, new FamilyDriveReportScreen((AppComponent) app, new ProfileRecord(10), circleId, ann.id,
                    new CompoundCircleId(ann.id, circleId)).createRoute());
            SafetyTestSupport.await(() -> shown(KokoSession.top(root)).contains("1"));
            // A week with a drive hides the no-drives message with its box.
            assertFalse(KokoSession.top(root).getView().findViewById(R.id.no_drives_summary_tv).isShown());
            KokoSession.find(KokoSession.top(root).getView(), RecyclerView.class).scrollToPosition(1);
            SafetyTestSupport.await(() -> shown(KokoSession.top(root)).contains("PHONE USAGE"));
            KokoSession.idle(100);

            // A finger on the phone usage card lists the week's drives with phone usage; one on a drive opens it.
            KokoSession.tap(KokoSession.labelled(KokoSession.top(root).getView(), "PHONE USAGE"));
            SafetyTestSupport.await(() -> KokoSession.top(root).getView() != null
                    && KokoSession.top(root).getView().findViewById(R.id.drive_time_tv) != null);
            Controller list = KokoSession.top(root);
            assertTrue(String.valueOf(list), list instanceof DriveEventDetailController);
            KokoSession.idle(100);
            KokoSession.tap(list.getView().findViewById(R.id.drive_time_tv));
            SafetyTestSupport.await(() -> KokoSession.top(root) != list);

            assertTrue(String.valueOf(KokoSession.top(root)), KokoSession.top(root) != list);
        }
    }

    /** A 15-minute drive of the given member that ended 45 minutes ago. */
    private static BackendState.Trip driveAnHourAgo(BackendStandIn server, BackendState.Account driver) {
        long now = System.currentTimeMillis() / 1000;
        return server.state().createTrip(driver, now - 3600, now - 2700, 37.77, -122.41, 37.80, -122.27);
    }

    private static String weekName(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<String> shown(Controller screen) {
        return KokoSession.texts(screen.getView());
    }
}
