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
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.base.LauncherActivity;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.safety.SafetyTestSupport;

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
            SettingsProvider.setStrings(app, "switched_to_koko", "0");
            String circleId = server.state().circles().get(0).id;
            long now = System.currentTimeMillis() / 1000;
            server.state().createTrip(ann, now - 3600, now - 2700, 37.77, -122.41, 37.80, -122.27);
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lifeqa://drivereport?uuid=" + ann.id + "&circle=" + circleId))
                    .addCategory(Intent.CATEGORY_BROWSABLE);
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, link).setup().get();
            Intent next = shadowOf(launcher).getNextStartedActivity();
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
            // A finger on the phone usage card lists the week's drives with phone usage, whose info icon explains it.
            ((RecyclerView) list).scrollToPosition(2);
            SafetyTestSupport.await(() -> KokoSession.labelled(list, "Phone usage") != null);
            KokoSession.idle(100);
            KokoSession.tap(KokoSession.labelled(list, "Phone usage"));
            DriveReportEventListActivity events = Robolectric.buildActivity(DriveReportEventListActivity.class,
                    shadowOf(report).getNextStartedActivity()).setup().get();
            KokoSession.idle(100);
            View info = events.findViewById(R.id.top_info_icon_iv);
            assertFalse(KokoSession.overlap(info, events.findViewById(R.id.event_list_recycler_view)));
            KokoSession.tap(info);
            assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            // A finger on the week's back arrow shows last week.
            KokoSession.tap(left);
            SafetyTestSupport.await(() -> !week.getText().toString().equals("This week"));

            assertFalse(week.getText().toString(), week.getText().toString().equals("This week"));
        }
    }
}
