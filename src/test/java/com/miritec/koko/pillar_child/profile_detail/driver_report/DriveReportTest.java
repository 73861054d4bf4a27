/*
 * Seeds trips on a local backend for the signed-in account, launches the root activity, and pushes
 * a member or family drive report onto it directly. Each test then polls the shown texts or the
 * top controller. Shared helpers build trips with or without a phone usage event. apart asserts
 * that named texts do not overlap, and phoneUsageDrives carries the family report through to the
 * list of drives with phone usage. Most waits use shown, which tests whole texts, so "3" matches
 * only a text that is exactly "3".
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluelinelabs.conductor.Controller;
import com.google.gson.JsonObject;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.backend.AnswersAdStandIn;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailController;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportController;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportScreen;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenPillarView;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.model_store.places.CompoundCircleId;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drive reports, opened as the safety dashboard opens them: this week's drives of a member and of the family. */
@RunWith(RobolectricTestRunner.class)
public class DriveReportTest {

    /**
     * Cast to AppComponent when building each screen, so the test application must implement that
     * interface.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void memberWeeklyReportCountsThisWeeksDrivesUnderTheMembersHeaderAndItsBackArrowCloses() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            String circleId = server.state().circles().get(0).id;
            // Seconds since the epoch, the unit the trip times are given in.
            long now = System.currentTimeMillis() / 1000;
            for (int i = 1; i <= 3; i++) {
                // Trip i starts i hours ago and lasts 900 seconds. With i = 3 it runs from
                // now-10800 to now-9900, so all three fall within the last three hours.
                server.state().createTrip(ann, now - 3600 * i, now - 3600 * i + 900, 37.77, -122.41, 37.80, -122.27);
            }
            // The location granted, so that no permission prompt takes the back press.
            org.robolectric.Shadows.shadowOf(app).grantPermissions(
                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            RootActivity root = KokoSession.launch();

            KokoSession.push(root, new DriverReportBuilder((AppComponent) app, new ProfileRecord(10), circleId, "",
                    new CompoundCircleId(ann.id, circleId)).createScreen());
            // List.contains compares whole strings, so this waits for a text that is exactly "3",
            // the expected drive count.
            SafetyTestSupport.await(() -> shown(KokoSession.top(root)).contains("3"));

            assertTrue(KokoSession.top(root) instanceof DriverReportController);
            assertTrue(shown(KokoSession.top(root)).toString(), shown(KokoSession.top(root)).contains("3"));

            // The header shows the member's name beside the avatar, and its back arrow closes the report.
            View screen = KokoSession.top(root).getView();
            KokoSession.idle(100);
            assertTrue(screen.findViewById(R.id.name_text).isShown());
            // The back arrow and the name must not overlap, or the tap below could land on the
            // name.
            assertFalse(KokoSession.overlap(screen.findViewById(R.id.backspace), screen.findViewById(R.id.name_text)));
            KokoSession.tap(screen.findViewById(R.id.backspace));
            // Leaving the report is seen as the top controller changing type, not as a particular
            // screen appearing.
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
            // One trip, so the wait below is for a text that is exactly "1".
            driveAnHourAgo(server, ann);
            RootActivity root = KokoSession.launch();
            KokoSession.push(root, new DriverReportBuilder((AppComponent) app, new ProfileRecord(10), circleId, "",
                    new CompoundCircleId(ann.id, circleId)).createScreen());
            SafetyTestSupport.await(() -> shown(KokoSession.top(root)).contains("1"));
            View screen = KokoSession.top(root).getView();
            KokoSession.idle(100);
            // Checks that the seven summary texts are each shown and that no two of them overlap:
            // 21 pairs in all.
            apart(screen, R.id.total_drives_tv, R.id.total_distance_tv, R.id.top_speed_tv,
                    R.id.phone_events_tv, R.id.speed_events_tv, R.id.brake_events_tv, R.id.accel_events_tv);

            // A finger on the back arrow, beside the week's name, asks for last week.
            KokoSession.touch(screen, screen.findViewById(R.id.backward_arrow_iv));
            // Succeeds once no shown text is exactly "This week". A label that merely contains
            // those words does not count.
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
            // Reads the redesign's own week label directly instead of scanning all texts, so other
            // texts cannot affect the check.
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
            // Without "driveReportRedesign" the non-redesign layout is used, with the unsuffixed
            // ids checked below.
            KokoSession.flags(server, "kokoFamilyDriveReport");
            RootActivity root = KokoSession.launch();
            // Unlike the redesign tests, this passes the account id and a member id, so the report
            // opens on that member.
            KokoSession.push(root, new FamilyDriveReportScreen((AppComponent) app, new ProfileRecord(10), circleId, ann.id,
                    new CompoundCircleId(ann.id, circleId)).createRoute());
            SafetyTestSupport.await(() -> shown(KokoSession.top(root)).contains("1"));
            View screen = KokoSession.top(root).getView();
            KokoSession.idle(100);
            apart(screen, R.id.total_drives_tv, R.id.total_distance_tv, R.id.total_distance_label_tv,
                    R.id.top_speed_tv, R.id.speed_metric_tv, R.id.phone_events_tv, R.id.speed_events_tv,
                    R.id.brake_events_tv, R.id.accel_events_tv);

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
            // Returns with the list of drives with phone usage on top, which is checked next.
            RootActivity root = phoneUsageDrives(server, ann, circleId);
            Controller list = KokoSession.top(root);
            assertTrue(String.valueOf(list), list instanceof DriveEventDetailController);
            // Its count, event name and week lie apart (they lay on one spot).
            apart(list.getView(), R.id.event_count_tv, R.id.week_tv, R.id.week_info_tv);
            KokoSession.tap(list.getView().findViewById(R.id.drive_time_tv));
            // Compared by identity, so any new controller on top passes, whatever its type.
            SafetyTestSupport.await(() -> KokoSession.top(root) != list);

            assertTrue(String.valueOf(KokoSession.top(root)), KokoSession.top(root) != list);
        }
    }

    /** A finger on the header's back arrow of the week's drives with phone usage (it lay under the list) leaves them. */
    @Test
    public void theDrivesWithAnEventLeaveByTheirBackArrow() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            // The location granted, so that no permission prompt takes the back press.
            org.robolectric.Shadows.shadowOf(app).grantPermissions(
                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            RootActivity root = phoneUsageDrives(server, ann, server.state().circles().get(0).id);
            Controller detail = KokoSession.top(root);

            // Touched through the detail's own view rather than tapped directly, so the touch
            // reaches whatever view lies on top at that spot.
            KokoSession.touch(detail.getView(), detail.getView().findViewById(R.id.backspace));
            SafetyTestSupport.await(() -> KokoSession.top(root) != detail);
            assertTrue(String.valueOf(KokoSession.top(root)), KokoSession.top(root) != detail);
        }
    }

    @Test
    public void memberWeeklyReportsPhoneUsageCardOpensTheDrivesWithThatEvent() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            String circleId = server.state().circles().get(0).id;
            phoneUseAnHourAgo(server, ann);
            RootActivity root = KokoSession.launch();
            KokoSession.push(root, new DriverReportBuilder((AppComponent) app, new ProfileRecord(10), circleId, "",
                    new CompoundCircleId(ann.id, circleId)).createScreen());
            // Waits for the card label, not a count, since the phone usage card is what this test
            // needs.
            SafetyTestSupport.await(() -> KokoSession.labelled(KokoSession.top(root).getView(), "PHONE USAGE") != null);
            View screen = KokoSession.top(root).getView();

            // A finger on the week's phone usage card (one event this week) lists the drives with phone usage.
            View row = KokoSession.labelled(screen, "PHONE USAGE");
            // Climbs from the label to the row that is a direct child of the list. The label must
            // sit inside a RecyclerView, or the climb runs out of View parents.
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            KokoSession.touch(screen, row.findViewById(R.id.root_layout));
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof DriveEventDetailController);

            assertTrue(String.valueOf(KokoSession.top(root)), KokoSession.top(root) instanceof DriveEventDetailController);
        }
    }

    /** After a week back and forth, the week's phone usage card still lists the drives with phone usage. */
    @Test
    public void memberWeeklyReportsPhoneUsageCardOpensTheDrivesAfterTheWeekChanges() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            String circleId = server.state().circles().get(0).id;
            phoneUseAnHourAgo(server, ann);
            RootActivity root = KokoSession.launch();
            KokoSession.push(root, new DriverReportBuilder((AppComponent) app, new ProfileRecord(10), circleId, "",
                    new CompoundCircleId(ann.id, circleId)).createScreen());
            SafetyTestSupport.await(() -> KokoSession.labelled(KokoSession.top(root).getView(), "PHONE USAGE") != null);
            View screen = KokoSession.top(root).getView();
            KokoSession.idle(100);

            KokoSession.touch(screen, screen.findViewById(R.id.backward_arrow_iv));
            // The same screen view is kept across both week changes, so the touches below act on
            // the rebuilt list inside it.
            SafetyTestSupport.await(() -> !shown(KokoSession.top(root)).contains("This week"));
            KokoSession.idle(100);
            KokoSession.touch(screen, screen.findViewById(R.id.forward_arrow_iv));
            // Both conditions are needed: the week label can return before the phone usage card is
            // back in the list.
            SafetyTestSupport.await(() -> shown(KokoSession.top(root)).contains("This week")
                    && KokoSession.labelled(screen, "PHONE USAGE") != null);
            KokoSession.idle(100);

            View row = KokoSession.labelled(screen, "PHONE USAGE");
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            KokoSession.touch(screen, row.findViewById(R.id.root_layout));
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof DriveEventDetailController);

            assertTrue(String.valueOf(KokoSession.top(root)), KokoSession.top(root) instanceof DriveEventDetailController);
        }
    }

    @Test
    public void familyReportsAdPillarExplainsTheOffersOnMoreInfo() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            String circleId = server.state().circles().get(0).id;
            driveAnHourAgo(server, ann);
            server.state().recordLocation(ann, 37.77, -122.41, 20f);
            // An ad for where Ann is: a wide banner, as the ad server would send one.
            ByteArrayOutputStream banner = new ByteArrayOutputStream();
            // An all-black 200x20 PNG, encoded in memory and served with those dimensions as the
            // ad image.
            ImageIO.write(new BufferedImage(200, 20, BufferedImage.TYPE_INT_RGB), "png", banner);
            AnswersAdStandIn.serve(server, banner.toByteArray(), 200, 20);
            // "leadGenQ119" is enabled alongside the family report so the ad pillar is part of the
            // screen.
            KokoSession.flags(server, "kokoFamilyDriveReport", "leadGenQ119");
            RootActivity root = KokoSession.launch();
            KokoSession.push(root, new FamilyDriveReportScreen((AppComponent) app, new ProfileRecord(10), circleId, ann.id,
                    new CompoundCircleId(ann.id, circleId)).createRoute());
            View screen = KokoSession.top(root).getView();
            // The ad pillar rises from the foot of the screen once the ad's image has loaded.
            SafetyTestSupport.await(() -> KokoSession.find(screen, LeadGenPillarView.class) != null
                    && KokoSession.find(screen, LeadGenPillarView.class).getTranslationY() < screen.getHeight() / 2f);
            LeadGenPillarView pillar = KokoSession.find(screen, LeadGenPillarView.class);
            assertTrue("the ad pillar stays below the screen", pillar != null && pillar.getTranslationY() < screen.getHeight() / 2f);

            // A finger on "Learn more" below the ad explains the offers.
            View moreInfo = KokoSession.labelled(pillar, app.getString(R.string.learn_more));
            assertNotNull("no word on the pillar's more-info button", moreInfo);
            KokoSession.touch(screen, moreInfo);
            String title = app.getString(R.string.offers_explanation_title);
            // The title is searched across the whole window, since the explanation may open
            // outside the report's view.
            SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), title) != null);

            assertNotNull(KokoSession.labelled(root.getWindow().getDecorView(), title));
        }
    }

    /** Ann's family report without the redesign, with a drive with phone usage this week, at the week's drives with phone usage. */
    private RootActivity phoneUsageDrives(BackendStandIn server, BackendState.Account ann, String circleId) {
        // Seeds the phone usage drive before launch, so the app's first fetch already includes it.
        phoneUseAnHourAgo(server, ann);
        KokoSession.flags(server, "kokoFamilyDriveReport");
        RootActivity root = KokoSession.launch();
        KokoSession.push(root, new FamilyDriveReportScreen((AppComponent) app, new ProfileRecord(10), circleId, ann.id,
                new CompoundCircleId(ann.id, circleId)).createRoute());
        SafetyTestSupport.await(() -> shown(KokoSession.top(root)).contains("1"));
        // A week with a drive hides the no-drives message with its box.
        assertFalse(KokoSession.top(root).getView().findViewById(R.id.no_drives_summary_tv).isShown());
        // Scrolls to the second item so that the phone usage card is laid out and its label can be
        // found.
        KokoSession.find(KokoSession.top(root).getView(), RecyclerView.class).scrollToPosition(1);
        SafetyTestSupport.await(() -> shown(KokoSession.top(root)).contains("PHONE USAGE"));
        KokoSession.idle(100);

        // A finger on the phone usage card lists the week's drives with phone usage.
        KokoSession.tap(KokoSession.labelled(KokoSession.top(root).getView(), "PHONE USAGE"));
        // Waits until the new top has a view with a drive time text, meaning the list has opened
        // and drawn its rows.
        SafetyTestSupport.await(() -> KokoSession.top(root).getView() != null
                && KokoSession.top(root).getView().findViewById(R.id.drive_time_tv) != null);
        KokoSession.idle(100);
        return root;
    }

    /** A drive of the given member that ended 45 minutes ago, with one phone usage event. */
    private static void phoneUseAnHourAgo(BackendStandIn server, BackendState.Account driver) {
        JsonObject phoneUse = new JsonObject();
        phoneUse.addProperty("eventType", "DISTRACTED");
        phoneUse.addProperty("eventId", "phone-1");
        phoneUse.add("location", new com.google.gson.Gson().toJsonTree(Map.of("lat", 37.78, "lon", -122.35)));
        driveAnHourAgo(server, driver).events.add(phoneUse);
    }

    /** The shown texts with these ids lie apart: none is drawn over another. */
    public static void apart(View screen, int... ids) {
        View[] texts = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            texts[i] = KokoSession.first(screen, v -> v.getId() == id && v.isShown());
            assertNotNull(screen.getResources().getResourceEntryName(id) + " not shown", texts[i]);
        }
        for (int i = 0; i < texts.length; i++) {
            for (int j = i + 1; j < texts.length; j++) {
                assertFalse(place(texts[i]) + " lies over " + place(texts[j]), KokoSession.overlap(texts[i], texts[j]));
            }
        }
    }

    /**
     * Describes a view for failure messages as its resource name, screen position and size, such
     * as "week_tv at 40,300 200x50".
     */
    private static String place(View text) {
        int[] at = new int[2];
        text.getLocationOnScreen(at);
        return text.getResources().getResourceEntryName(text.getId()) + " at " + at[0] + "," + at[1] + " "
                + text.getWidth() + "x" + text.getHeight();
    }

    /** A 15-minute drive of the given member that ended 45 minutes ago. */
    private static BackendState.Trip driveAnHourAgo(BackendStandIn server, BackendState.Account driver) {
        // Start and end are 3600 and 2700 seconds before now: a 900-second drive that ended 45
        // minutes ago.
        long now = System.currentTimeMillis() / 1000;
        // Returns the stored trip, so callers can add events to it after creation.
        return server.state().createTrip(driver, now - 3600, now - 2700, 37.77, -122.41, 37.80, -122.27);
    }

    private static String weekName(View screen, int id) {
        // Casts to TextView, so the id must name a text view present in the screen.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<String> shown(Controller screen) {
        // Collects the texts under the controller's view, which must exist when this is called.
        return KokoSession.texts(screen.getView());
    }
}
