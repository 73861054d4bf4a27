package com.miritec.koko.tab.places;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Places tab lists the circle's saved places under the circle's name. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTabTest {

    @Test
    public void placesTabListsTheCirclesPlaces() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            server.state().createPlace(server.state().circles().get(0), ann.id, "Home", 37.77, -122.41, 100);
            KokoSession.flags(server, "koko");
            RootActivity root = KokoSession.launch();

            ((View) KokoSession.labelled(root.getWindow().getDecorView(), "Places").getParent()).performClick();
            SafetyTestSupport.await(() -> KokoSession.labelled(root.getWindow().getDecorView(), "Home") != null);

            View decor = root.getWindow().getDecorView();
            assertTrue(KokoSession.texts(decor).toString(),
                    KokoSession.labelled(decor, "Home") != null && KokoSession.labelled(decor, "Family places") != null);
        }
    }
}
