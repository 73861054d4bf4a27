package com.miritec.koko.tab.places;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

    private static View labelled(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = labelled(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void placesTabListsTheCirclesPlaces() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            server.state().createPlace(server.state().circles().get(0), ann.id, "Home", 37.77, -122.41, 100);
            KokoSession.flags(server, "koko");
            RootActivity root = KokoSession.launch();

            ((View) labelled(root.getWindow().getDecorView(), "Places").getParent()).performClick();
            SafetyTestSupport.await(() -> labelled(root.getWindow().getDecorView(), "Home") != null);

            View decor = root.getWindow().getDecorView();
            assertTrue(KokoSession.texts(decor).toString(),
                    labelled(decor, "Home") != null && labelled(decor, "Family places") != null);
        }
    }
}
