package com.miritec.koko.pillar_child.profile_detail.driver_report;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.backend.AnswersAdStandIn;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailController;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportScreen;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenPillarView;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.model_store.places.CompoundCircleId;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drive reports' cards pressed with a finger: a member's weekly event card and the family report's ad pillar. */
@RunWith(RobolectricTestRunner.class)
public class DriveReportCardsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void memberWeeklyReportsPhoneUsageCardOpensTheDrivesWithThatEvent() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            String circleId = server.state().circles().get(0).id;
            JsonObject phoneUse = new JsonObject();
            phoneUse.addProperty("eventType", "DISTRACTED");
            phoneUse.addProperty("eventId", "phone-1");
            phoneUse.add("location", new com.google.gson.Gson().toJsonTree(Map.of("lat", 37.78, "lon", -122.35)));
            long now = System.currentTimeMillis() / 1000;
            server.state().createTrip(ann, now - 3600, now - 2700, 37.77, -122.41, 37.80, -122.27).events.add(phoneUse);
            RootActivity root = KokoSession.launch();
            KokoSession.push(root, new DriverReportBuilder((AppComponent) app, new ProfileRecord(10), circleId, "",
                    new CompoundCircleId(ann.id, circleId)).createScreen());
            SafetyTestSupport.await(() -> KokoSession.labelled(KokoSession.top(root).getView(), "PHONE USAGE") != null);
            View screen = KokoSession.top(root).getView();

            // A finger on the week's phone usage card (one event this week) lists the drives with phone usage.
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
            long now = System.currentTimeMillis() / 1000;
            server.state().createTrip(ann, now - 3600, now - 2700, 37.77, -122.41, 37.80, -122.27);
            server.state().recordLocation(ann, 37.77, -122.41, 20f);
            // An ad for where Ann is: a wide banner, as the ad server would send one.
            ByteArrayOutputStream banner = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(200, 20, BufferedImage.TYPE_INT_RGB), "png", banner);
            AnswersAdStandIn.serve(server, banner.toByteArray(), 200, 20);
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
            SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), title) != null);

            assertNotNull(KokoSession.labelled(root.getWindow().getDecorView(), title));
        }
    }
}
