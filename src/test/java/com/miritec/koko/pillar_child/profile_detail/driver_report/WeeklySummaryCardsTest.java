package com.miritec.koko.pillar_child.profile_detail.driver_report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.View;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportScreen;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.model_store.places.CompoundCircleId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The weekly summary card at the top of the drive reports: each of the week's figures can be read on its own. */
@RunWith(RobolectricTestRunner.class)
public class WeeklySummaryCardsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void familyReportWithoutRedesignShowsTheWeeksFiguresApart() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            String circleId = server.state().circles().get(0).id;
            driveAnHourAgo(server, ann);
            KokoSession.flags(server, "kokoFamilyDriveReport");
            RootActivity root = KokoSession.launch();
            KokoSession.push(root, new FamilyDriveReportScreen((AppComponent) app, new ProfileRecord(10), circleId, ann.id,
                    new CompoundCircleId(ann.id, circleId)).createRoute());
            SafetyTestSupport.await(() -> KokoSession.texts(KokoSession.top(root).getView()).contains("1"));
            KokoSession.idle(100);

            apart(KokoSession.top(root).getView(), R.id.total_drives_tv, R.id.total_distance_tv, R.id.total_distance_label_tv,
                    R.id.top_speed_tv, R.id.speed_metric_tv, R.id.phone_events_tv, R.id.speed_events_tv,
                    R.id.brake_events_tv, R.id.accel_events_tv);
        }
    }

    @Test
    public void memberWeeklyReportShowsTheWeeksFiguresApart() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            String circleId = server.state().circles().get(0).id;
            driveAnHourAgo(server, ann);
            RootActivity root = KokoSession.launch();
            KokoSession.push(root, new DriverReportBuilder((AppComponent) app, new ProfileRecord(10), circleId, "",
                    new CompoundCircleId(ann.id, circleId)).createScreen());
            SafetyTestSupport.await(() -> KokoSession.texts(KokoSession.top(root).getView()).contains("1"));
            KokoSession.idle(100);

            apart(KokoSession.top(root).getView(), R.id.total_drives_tv, R.id.total_distance_tv, R.id.top_speed_tv,
                    R.id.phone_events_tv, R.id.speed_events_tv, R.id.brake_events_tv, R.id.accel_events_tv);
        }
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

    private static String place(View text) {
        int[] at = new int[2];
        text.getLocationOnScreen(at);
        return text.getResources().getResourceEntryName(text.getId()) + " at " + at[0] + "," + at[1] + " "
                + text.getWidth() + "x" + text.getHeight();
    }

    /** A 15-minute drive of the given member that ended 45 minutes ago. */
    private static void driveAnHourAgo(BackendStandIn server, BackendState.Account driver) {
        long now = System.currentTimeMillis() / 1000;
        server.state().createTrip(driver, now - 3600, now - 2700, 37.77, -122.41, 37.80, -122.27);
    }
}
