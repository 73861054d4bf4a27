package com.miritec.koko.pillar_child.profile_detail.driver_report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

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
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportScreen;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.model_store.places.CompoundCircleId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The week's drives with one kind of event, opened from the family drive report's event card. */
@RunWith(RobolectricTestRunner.class)
public class DriveEventDetailTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Its count, event name and week lie apart (they lay on one spot), and a finger on the header's back arrow (under the list) leaves it. */
    @Test
    public void theCountEventAndWeekLieApartAndTheBackArrowLeaves() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            String circleId = server.state().circles().get(0).id;
            JsonObject phoneUse = new JsonObject();
            phoneUse.addProperty("eventType", "DISTRACTED");
            phoneUse.addProperty("eventId", "phone-1");
            phoneUse.add("location", new com.google.gson.Gson().toJsonTree(java.util.Map.of("lat", 37.78, "lon", -122.35)));
            long now = System.currentTimeMillis() / 1000;
            server.state().createTrip(ann, now - 3600, now - 2700, 37.77, -122.41, 37.80, -122.27).events.add(phoneUse);
            KokoSession.flags(server, "kokoFamilyDriveReport");
            // The location granted, so that no permission prompt takes the back press.
            org.robolectric.Shadows.shadowOf(app).grantPermissions(
                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            RootActivity root = KokoSession.launch();
            KokoSession.push(root, new FamilyDriveReportScreen((AppComponent) app, new ProfileRecord(10), circleId, ann.id,
                    new CompoundCircleId(ann.id, circleId)).createRoute());
            SafetyTestSupport.await(() -> KokoSession.texts(KokoSession.top(root).getView()).contains("1"));
            KokoSession.find(KokoSession.top(root).getView(), RecyclerView.class).scrollToPosition(1);
            SafetyTestSupport.await(() -> KokoSession.labelled(KokoSession.top(root).getView(), "PHONE USAGE") != null);
            KokoSession.idle(100);
            KokoSession.tap(KokoSession.labelled(KokoSession.top(root).getView(), "PHONE USAGE"));
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof DriveEventDetailController && KokoSession.top(root).getView() != null
                    && KokoSession.top(root).getView().findViewById(R.id.drive_time_tv) != null);
            Controller detail = KokoSession.top(root);
            View screen = detail.getView();
            KokoSession.idle(100); // a layout pass

            int[] ids = {R.id.event_count_tv, R.id.week_tv, R.id.week_info_tv};
            for (int i = 0; i < ids.length; i++) {
                for (int j = i + 1; j < ids.length; j++) {
                    assertFalse(KokoSession.texts(screen).toString(),
                            KokoSession.overlap(screen.findViewById(ids[i]), screen.findViewById(ids[j])));
                }
            }
            KokoSession.touch(screen, screen.findViewById(R.id.backspace));
            SafetyTestSupport.await(() -> KokoSession.top(root) != detail);
            assertTrue(String.valueOf(KokoSession.top(root)), KokoSession.top(root) != detail);
        }
    }
}
