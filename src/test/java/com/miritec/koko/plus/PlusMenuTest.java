package com.miritec.koko.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.miritec.backend.BackendStandIn;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.places.checkin.CheckInView;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The plus menu: a tap on the tab bar's plus tab opens it over the tabs, and Back closes it. */
@RunWith(RobolectricTestRunner.class)
public class PlusMenuTest {

    /** Taps the tab bar's plus tab; the plus menu once it shows. */
    private static PlusView open(RootActivity root) {
        View decor = root.getWindow().getDecorView();
        PlusView menu = KokoSession.find(decor, PlusView.class);
        decor.findViewById(R.id.tab_plus).performClick();
        SafetyTestSupport.await(() -> menu.getVisibility() == View.VISIBLE, 5000);
        return menu;
    }

    @Test
    public void tappingThePlusTabOpensThePlusMenuAndBackClosesIt() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = KokoSession.launchWithLocation(server);
            assertEquals(View.GONE, KokoSession.find(root.getWindow().getDecorView(), PlusView.class).getVisibility());

            PlusView menu = open(root);
            assertEquals(View.VISIBLE, menu.getVisibility());

            root.onBackPressed();
            SafetyTestSupport.await(() -> menu.getVisibility() == View.GONE, 5000);
            assertEquals(View.GONE, menu.getVisibility());
        }
    }

    /** Open, the menu's Check in (slid into its row beside Help alert) opens the check-in screen. */
    @Test
    public void theMenusCheckInOpensTheCheckInScreen() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = KokoSession.launchWithLocation(server);
            View decor = root.getWindow().getDecorView();
            PlusView menu = open(root);
            View checkin = menu.findViewById(R.id.butt_checkin);
            // Each button takes taps 100 ms after its slide into its row has ended.
            SafetyTestSupport.await(() -> {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return checkin.hasOnClickListeners();
            }, 5000);
            assertFalse(KokoSession.overlap(checkin, menu.findViewById(R.id.butt_help_alert)));

            KokoSession.tap(checkin);
            SafetyTestSupport.await(() -> KokoSession.find(decor, CheckInView.class) != null);
            assertNotNull(KokoSession.find(decor, CheckInView.class));
        }
    }
}
