/*
 * Robolectric test that the location sharing screen, started with its own createIntent, lists both
 * members when the signed-in account has an avatar URL and shows the second member's accuracy as
 * text. It signs in through SafetyTestSupport and adds a member with a location recorded at 5000
 * accuracy. It then creates the content providers the manifest declares, syncs circles through
 * UpdateService and activates the circle before it builds the screen.
 */
package com.miritec.android.location.location_sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 76 (older screen): the location sharing screen, opened from the drawer, lists the members when the user has a profile photo,
 * and gives a member's coarse accuracy rounded up to whole miles (5 km reads "Within 4.0 miles").
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSharingWithProfilePhotoTest {

    @Test
    public void screenOpensAndListsTheMembersWhenTheUserHasAProfilePhoto() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            // Gives the account an avatar URL served by the same server, so the screen loads with
            // a profile photo.
            ann.avatar = server.baseUrl() + "/files/ann.jpg";
            // The member's location is recorded with accuracy 5000f, which is the value the final
            // assert reads back as text.
            server.state().recordLocation(KokoSession.addMember(server, "Bob"), 37.5, -122.25, 5000f);
            String circleId = server.state().circles().get(0).id;
            Application app = RuntimeEnvironment.getApplication();
            // At the app's start Android creates each content provider that its manifest declares.
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                // The returned clients are not kept; only the providers' creation matters here.
                app.getContentResolver().acquireContentProviderClient(provider.authority);
            }
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(circleId) != null);
            CirclesManager.getInstance(app).setActiveCircleById(circleId);

            LocationSharingActivity screen = Robolectric.buildActivity(LocationSharingActivity.class,
                    LocationSharingActivity.createIntent(app)).setup().get();
            RecyclerView list = screen.findViewById(R.id.members_recycler_view);
            // The rows bind after the member data loads, so the test waits for both the user's row
            // and the member's row before it reads them.
            SafetyTestSupport.await(() -> list.getChildCount() == 2);

            assertEquals(2, list.getChildCount());
            // Index 1 is the added member's row, and its body text carries the accuracy.
            String body = ((TextView) list.getChildAt(1).findViewById(R.id.body)).getText().toString();
            assertTrue(body, body.contains("Within 4.0 miles"));
        }
    }
}
