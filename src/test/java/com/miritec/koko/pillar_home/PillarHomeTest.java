package com.miritec.koko.pillar_home;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The People tab: the pillar under the map lists the circle's members; tapping one opens their profile. */
@RunWith(RobolectricTestRunner.class)
public class PillarHomeTest {

    private static View pillar(View view) {
        if (view instanceof PillarHomeView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = pillar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void peopleTabListsTheCircleMembersAndOpensTheirProfile() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            BackendState.Account bob = KokoSession.addMember(server, "Bob");
            server.state().recordLocation(ann, 37.7749, -122.4194, 10);
            server.state().recordLocation(bob, 37.7849, -122.4094, 10);
            KokoSession.flags(server, "koko");
            RootActivity root = KokoSession.launch();

            // The members come from the backend through the model stores; a loaded test machine may take a while.
            SafetyTestSupport.await(() -> {
                List<String> shown = KokoSession.texts(pillar(root.getWindow().getDecorView()));
                return shown.contains("Ann") && shown.contains("Bob");
            }, 40000);

            List<String> shown = KokoSession.texts(pillar(root.getWindow().getDecorView()));
            assertTrue(shown.toString(), shown.contains("Ann") && shown.contains("Bob"));

            View row = KokoSession.labelled(pillar(root.getWindow().getDecorView()), "Bob");
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            row.performClick();
            SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), "BOB's current location") != null);
            assertTrue(KokoSession.texts(root.getWindow().getDecorView()).toString(),
                    KokoSession.labelled(root.getWindow().getDecorView(), "BOB's current location") != null);
        }
    }
}
