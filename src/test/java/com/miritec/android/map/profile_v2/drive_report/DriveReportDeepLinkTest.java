/*
 * Robolectric test that a browsable drivereport link sent to LauncherActivity leads to the weekly
 * drive report, and that the report's screens can be read and used. It seeds one trip with a
 * single DISTRACTED event and takes the launcher's started activities until it finds
 * DriveReportActivity. It then checks that key views do not overlap, opens the phone usage event
 * list from its card and taps the list's info icon for a dialog. Finally it taps the week's left
 * arrow to move off the current week. Robolectric records started activities instead of launching
 * them, so each screen is built from the intent the previous screen recorded.
 */
package com.miritec.android.map.profile_v2.drive_report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.base.LauncherActivity;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.pillar_child.profile_detail.driver_report.DriveReportTest;
import com.miritec.koko.safety.SafetyTestSupport;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A drive report link, with the Koko screens off, opens the member's weekly drive report. */
@RunWith(RobolectricTestRunner.class)
public class DriveReportDeepLinkTest {

    @Test
    public void driveReportLinkOpensTheReportWhoseCardListsTheWeeksEventsAndBackArrowShowsLastWeek() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            AppConfig.flagOne = true;
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            Application app = RuntimeEnvironment.getApplication();
            // Set before the launcher is built, so the link is handled with this setting already
            // in place.
            SettingsProvider.setStrings(app, "switched_to_koko", "0");
            String circleId = server.state().circles().get(0).id;
            // Times are in seconds, as createTrip takes them, so the trip lasts 900 seconds and
            // ends 2700 seconds before now.
            long now = System.currentTimeMillis() / 1000;
            JsonObject phoneUse = new JsonObject();
            phoneUse.addProperty("eventType", "DISTRACTED");
            phoneUse.addProperty("eventId", "phone-1");
            phoneUse.add("location", new Gson().toJsonTree(Map.of("lat", 37.78, "lon", -122.35)));
            // This single event is what makes the report's phone count read "1" below.
            server.state().createTrip(ann, now - 3600, now - 2700, 37.77, -122.41, 37.80, -122.27).events.add(phoneUse);
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lifeqa://drivereport?uuid=" + ann.id + "&circle=" + circleId))
                    .addCategory(Intent.CATEGORY_BROWSABLE);
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, link).setup().get();
            Intent next = shadowOf(launcher).getNextStartedActivity();
            // The launcher may start other activities first, and each call takes the next recorded
            // start until the report's intent comes up.
            while (!next.getComponent().getClassName().equals(DriveReportActivity.class.getName())) {
                next = shadowOf(launcher).getNextStartedActivity();
            }
            DriveReportActivity report = Robolectric.buildActivity(DriveReportActivity.class, next).setup().get();
            View list = report.findViewById(R.id.report_recycler_view);
            SafetyTestSupport.await(() -> list.isShown());
            KokoSession.idle(100);
            View left = report.findViewById(R.id.left_arrow_iv);
            TextView week = report.findViewById(R.id.week_tv);

            // The back arrow of the toolbar and the week's arrow lie apart and above the list.
            assertFalse(KokoSession.overlap(KokoSession.find(report.findViewById(R.id.toolbar), ImageButton.class), left));
            assertFalse(KokoSession.overlap(left, list));
            // The week's totals and its event counts (one phone usage) can each be read.
            ((RecyclerView) list).scrollToPosition(0);
            SafetyTestSupport.await(() -> "1".equals(text(list, R.id.phone_events_tv)));
            KokoSession.idle(100);
            DriveReportTest.apart(list, R.id.total_drives_tv, R.id.total_distance_tv, R.id.total_distance_label_tv,
                    R.id.top_speed_tv, R.id.speed_metric_tv);
            DriveReportTest.apart(list, R.id.phone_events_tv, R.id.speed_events_tv, R.id.brake_events_tv,
                    R.id.accel_events_tv);
            // A finger on the phone usage card lists the week's drives with phone usage, whose info icon explains it.
            ((RecyclerView) list).scrollToPosition(2);
            SafetyTestSupport.await(() -> KokoSession.labelled(list, "Phone usage") != null);
            KokoSession.idle(100);
            KokoSession.tap(KokoSession.labelled(list, "Phone usage"));
            // Built from the intent the card's tap recorded on the report screen.
            DriveReportEventListActivity events = Robolectric.buildActivity(DriveReportEventListActivity.class,
                    shadowOf(report).getNextStartedActivity()).setup().get();
            KokoSession.idle(100);
            // The list's head (the kind and its count) and the drive's row (distance, time and count) can be read.
            View eventList = events.findViewById(R.id.event_list_recycler_view);
            DriveReportTest.apart(eventList, R.id.event_type_tv, R.id.event_count_tv);
            // Takes the first non-empty drive_tv, then climbs its parents to the view whose parent
            // is the RecyclerView, which is the whole row; drive stays null if none is found.
            View drive = KokoSession.first(eventList, v -> v.getId() == R.id.drive_tv && ((TextView) v).length() > 0);
            while (drive != null && !(drive.getParent() instanceof RecyclerView)) {
                drive = (View) drive.getParent();
            }
            assertTrue("no drive in the list", drive != null);
            DriveReportTest.apart(drive, R.id.drive_tv, R.id.time_line_tv, R.id.event_count_tv);
            View info = events.findViewById(R.id.top_info_icon_iv);
            assertFalse(KokoSession.overlap(info, events.findViewById(R.id.event_list_recycler_view)));
            KokoSession.tap(info);
            // The info icon must open an appcompat AlertDialog that is showing.
            assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            // A finger on the week's back arrow shows last week.
            KokoSession.tap(left);
            // The label leaves "This week" once the previous week is shown, so the wait ends on
            // any other text.
            SafetyTestSupport.await(() -> !week.getText().toString().equals("This week"));

            assertFalse(week.getText().toString(), week.getText().toString().equals("This week"));
        }
    }

    /**
     * Returns the text of the first shown view with that id in the list, or null when none is
     * shown, and the await treats null as not yet ready.
     */
    private static String text(View list, int id) {
        View shown = KokoSession.first(list, v -> v.getId() == id && v.isShown());
        return shown == null ? null : ((TextView) shown).getText().toString();
    }
}
