package com.miritec.koko.pillar_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.appcompat.widget.Toolbar;


import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.map.pillar.FamilyPillarView;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The People tab: the pillar under the map lists the circle's members; tapping one opens their profile. */
@RunWith(RobolectricTestRunner.class)
public class PillarHomeTest {

    @Test
    public void peopleTabListsTheCircleMembersAndOpensTheirProfile() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = KokoSession.launchWithBob(server);

            // The members come from the backend through the model stores; a loaded test machine may take a while.
            SafetyTestSupport.await(() -> {
                // Texts are collected from the pillar view alone, so the same names shown
                // elsewhere on screen do not satisfy the wait.
                List<String> shown = KokoSession.texts(KokoSession.find(root.getWindow().getDecorView(), PillarHomeView.class));
                return shown.contains("Ann") && shown.contains("Bob");
            }, 40000);

            // The texts are read again after the wait and used as the assertion message, so a
            // failure shows what the pillar actually displayed.
            List<String> shown = KokoSession.texts(KokoSession.find(root.getWindow().getDecorView(), PillarHomeView.class));
            assertTrue(shown.toString(), shown.contains("Ann") && shown.contains("Bob"));

            KokoSession.openProfile(root, "Bob");
            // The profile is recognised by its upper-cased "BOB's current location" label, not by
            // the plain member name.
            SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), "BOB's current location") != null);
            assertTrue(KokoSession.texts(root.getWindow().getDecorView()).toString(),
                    KokoSession.labelled(root.getWindow().getDecorView(), "BOB's current location") != null);
        }
    }

    @Test
    public void aMembersProfileToolbarTellsWhenTheirLocationWasLastUpdated() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = KokoSession.launchWithBob(server);

            KokoSession.openProfile(root, "Bob");
            // The toolbar reference is taken once, so the wait below polls this same view object
            // for its subtitle.
            Toolbar toolbar = root.findViewById(R.id.view_toolbar);
            SafetyTestSupport.await(() -> toolbar.getSubtitle() != null, 20000);
            assertEquals(KokoSession.texts(toolbar).toString(), "Bob", String.valueOf(toolbar.getTitle()));
            String subtitle = String.valueOf(toolbar.getSubtitle());
            // Only the fixed prefix is asserted, which leaves the update time that follows free to
            // vary from run to run.
            assertTrue(subtitle, subtitle.startsWith("Last updated "));
        }
    }

    @Test
    public void aMemberWhoMovesWhileThePeopleTabShowsIsSeenThere() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = KokoSession.launchWithBob(server);
            // The supplier repeats the view lookup on every call, so it still finds the pillar if
            // the view is replaced after loading.
            BooleanSupplier bobShown = () -> KokoSession.texts(
                    KokoSession.find(root.getWindow().getDecorView(), PillarHomeView.class)).contains("Bob");
            SafetyTestSupport.await(bobShown, 40000);

            // Bob reaches the gym after the list loaded: live updates (or, with no broker, the
            // store's fallback polling) bring his new spot in without a refresh.
            BackendState state = server.state();
            // The place is created before the member's location moves into it, so the new spot
            // already falls inside a named place, and the pillar can show "At Gym" rather than a
            // bare position.
            state.createPlace(state.circles().get(0), state.accountByEmail("ann@mail.example").id,
                    "Gym", 37.80, -122.40, 200);
            state.recordLocation(state.accountByEmail("bob@mail.example"), 37.80, -122.40, 10);

            BooleanSupplier atGym = () -> KokoSession.texts(
                    KokoSession.find(root.getWindow().getDecorView(), PillarHomeView.class)).contains("At Gym");
            SafetyTestSupport.await(atGym, 30000);
            assertTrue(KokoSession.texts(KokoSession.find(root.getWindow().getDecorView(), PillarHomeView.class)).toString(),
                    atGym.getAsBoolean());
        }
    }

    /** The older map's family panel (map/pillar), as the pillar list builds it for the activity: it inflates and lists the active circle's members. */
    @Test
    public void theMapsFamilyPanelListsTheCircleMembers() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = KokoSession.launchWithBob(server);
            Application app = RuntimeEnvironment.getApplication();
            String family = server.state().circles().get(0).id;
            // startCommand(0, 1) passes no flags and start id 1, so the service runs its
            // all-circles load as if the system had started it.
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(family) != null);
            // The active circle is set before the panel is built, because the panel lists the
            // active circle's members.
            CirclesManager.getInstance(app).setActiveCircleById(family);

            FamilyPillarView panel = new FamilyPillarView(root);
            // The panel is added to the activity's container so that it is attached to the window
            // and gets laid out.
            root.getContainer().addView(panel);
            SafetyTestSupport.await(() -> KokoSession.texts(panel).containsAll(List.of("Ann", "Bob")));
            assertTrue(KokoSession.texts(panel).toString(), KokoSession.texts(panel).containsAll(List.of("Ann", "Bob")));
            // The members' rows and the worded add-member link lie one under another.
            KokoSession.idle(100);
            // The labels are looked up after the idle pause, so the views have positions and sizes
            // for the overlap and height checks.
            View ann = KokoSession.labelled(panel, "Ann");
            View bob = KokoSession.labelled(panel, "Bob");
            View add = KokoSession.labelled(panel, "Add new member");
            // A height above zero shows that the link was laid out, not merely added to the panel.
            assertTrue("no worded add-member link", add != null && add.isClickable() && add.getHeight() > 0);
            // All three pairs are checked, so any two of the rows and the link sharing space fails
            // the test.
            assertFalse(KokoSession.overlap(ann, bob) || KokoSession.overlap(ann, add) || KokoSession.overlap(bob, add));
        }
    }
}
