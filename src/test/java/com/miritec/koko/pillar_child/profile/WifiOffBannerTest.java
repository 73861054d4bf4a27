/*
 * Records a location for the signed-in account and for a second member, with Wi-Fi off on the
 * member's record. The test then opens that member's profile, waits for the banner's button,
 * checks the banner is visible, and clicks the button to reach the toast.
 */
package com.miritec.koko.pillar_child.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Wi-Fi off alert: a member's profile shows a banner under its toolbar while that member's phone reports Wi-Fi off. */
@RunWith(RobolectricTestRunner.class)
public class WifiOffBannerTest {

    @Test
    public void profileOfAMemberWithWifiOffShowsTheBannerAndItsReminderButton() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            BackendState.Account bob = KokoSession.addMember(server, "Bob");
            server.state().recordLocation(ann, 37.7749, -122.4194, 10);
            // recordLocation returns the stored record, whose wifiOn flag is cleared here before
            // the app loads it.
            server.state().recordLocation(bob, 37.7849, -122.4094, 10).wifiOn = false;
            KokoSession.flags(server, "koko");
            RootActivity root = KokoSession.launch();

            KokoSession.openProfile(root, "Bob");
            View decor = root.getWindow().getDecorView();
            // The wait is on the button rather than the container, so the banner is known to have
            // content before its visibility is checked.
            SafetyTestSupport.await(() -> decor.findViewById(R.id.primary_action_banner_button) != null, 40000);
            View banner = decor.findViewById(R.id.toolbar_action_banner);
            assertNotNull("no banner container in the profile's window", banner);
            assertEquals(View.VISIBLE, banner.getVisibility());

            // The stand-in host has no messaging app, so the reminder ends in the app's own toast.
            banner.findViewById(R.id.primary_action_banner_button).performClick();
            KokoSession.idle(200);
            // The toast text is compared with the app's string resource, not a literal, so a
            // changed wording in the resources keeps the test passing.
            assertEquals(root.getString(R.string.no_messaging_app_found), ShadowToast.getTextOfLatestToast());
        }
    }
}
