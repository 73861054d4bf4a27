package com.miritec.koko.plus;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.miritec.backend.BackendStandIn;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plus menu: a tap on the tab bar's plus tab opens it over the tabs, and Back closes it. */
@RunWith(RobolectricTestRunner.class)
public class PlusMenuTest {

    @Test
    public void tappingThePlusTabOpensThePlusMenuAndBackClosesIt() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = KokoSession.launchWithLocation(server);
            View decor = root.getWindow().getDecorView();
            PlusView menu = KokoSession.find(decor, PlusView.class);
            assertEquals(View.GONE, menu.getVisibility());

            decor.findViewById(R.id.tab_plus).performClick();
            SafetyTestSupport.await(() -> menu.getVisibility() == View.VISIBLE, 5000);
            assertEquals(View.VISIBLE, menu.getVisibility());

            root.onBackPressed();
            SafetyTestSupport.await(() -> menu.getVisibility() == View.GONE, 5000);
            assertEquals(View.GONE, menu.getVisibility());
        }
    }
}
