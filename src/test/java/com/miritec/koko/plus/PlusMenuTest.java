package com.miritec.koko.plus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.miritec.backend.BackendStandIn;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plus menu: a tap on the tab bar's plus tab opens it over the tabs, and Back closes it. */
@RunWith(RobolectricTestRunner.class)
public class PlusMenuTest {

    @Test
    public void tappingThePlusTabOpensThePlusMenuAndBackClosesIt() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            KokoSession.flags(server, "koko");
            // With the location granted no permission prompt is up to take the Back press.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            RootActivity root = KokoSession.launch();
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
