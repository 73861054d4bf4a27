/*
 * Opens a member's profile against a local backend, taps Refresh in the toolbar, then polls the
 * backend state until it holds a location request for that member's account id.
 */
package com.miritec.koko.pillar_child.profile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Locate now: Refresh in the toolbar of a member's profile asks the backend to have that member send a fresh location. */
@RunWith(RobolectricTestRunner.class)
public class LocateNowTest {

    @Test
    public void refreshOnAMembersProfileRequestsTheirLocation() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            RootActivity root = KokoSession.launchWithBob(server);
            // The account is looked up so its id can be matched against the recorded requests.
            BackendState.Account bob = server.state().accountByEmail("bob@mail.example");

            KokoSession.openProfile(root, "Bob");
            View toolbar = root.findViewById(R.id.view_toolbar);
            // Waits with a larger limit than the default, since the Refresh item appears only once
            // the profile has loaded.
            SafetyTestSupport.await(() -> KokoSession.labelled(toolbar, "Refresh") != null, 40000);
            View refresh = KokoSession.labelled(toolbar, "Refresh");
            assertNotNull(KokoSession.texts(toolbar).toString(), refresh);

            KokoSession.tap(refresh);
            // One condition serves both the wait and the final assertion. Only a request with this
            // member's id and type "location" matches, so requests for other members or of other
            // types are ignored.
            BooleanSupplier requested = () -> server.state().memberRequests().stream()
                    .anyMatch(request -> request.memberId().equals(bob.id) && request.type().equals("location"));
            SafetyTestSupport.await(requested);
            assertTrue(server.state().memberRequests().toString(), requested.getAsBoolean());
        }
    }
}
