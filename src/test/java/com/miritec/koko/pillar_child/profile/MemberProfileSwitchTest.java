package com.miritec.koko.pillar_child.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.remotestore.RemoteApiClient;
import com.miritec.model_store.places.CompoundCircleId;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Member profile card, switched from the map: with Bob's profile open, a tap on another member's marker (event 3,
 * as MapPresenter sends it) replaces the profile with theirs; the toolbar then names them and its Refresh asks for
 * their location. A class of its own: the app's event bus is a process-wide singleton, so a profile left open by an
 * earlier test in the same process would answer the tap too.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberProfileSwitchTest {

    /** A tap on another member's map marker while Bob's profile is open: the profile, its toolbar and Refresh now belong to Cy. */
    @Test
    public void afterAMapTapOnAnotherMemberRefreshRequestsTheirLocation() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            BackendState.Account bob = KokoSession.addMember(server, "Bob");
            BackendState.Account cy = server.state().createAccount("Cy", "Lee", "cy@mail.example", "4155550112", "1", "secret3");
            server.state().circles().get(0).addMember(cy.id, false);
            server.state().recordLocation(ann, 37.7749, -122.4194, 10);
            server.state().recordLocation(bob, 37.7849, -122.4094, 10);
            server.state().recordLocation(cy, 37.7649, -122.4294, 10);
            KokoSession.flags(server, "koko");
            RootActivity root = KokoSession.launch();
            KokoSession.openProfile(root, "Bob");
            SafetyTestSupport.await(() -> KokoSession.labelled(root.findViewById(R.id.view_toolbar), "Refresh") != null, 40000);

            // The member as the map holds it (its id carries the circle), sent as MapPresenter.onMemberTapped does.
            CircleEntity circle = new RemoteApiClient(RuntimeEnvironment.getApplication(), true).getApi()
                    .getCircle(server.state().circles().get(0).id).blockingGet();
            MemberEntity m = circle.getMembers().stream().filter(each -> each.getId().getValue().equals(cy.id)).findFirst().get();
            Bundle tap = new Bundle();
            tap.putParcelable("KEY_MEMBER_SELECTED", new MemberEntity(new CompoundCircleId(cy.id, circle.getId().getValue()),
                    m.getFirstName(), m.getLastName(), m.getLoginEmail(), m.getLoginPhone(), m.getAvatar(), m.isAdmin(),
                    m.getFeatures(), m.getCommunications(), m.getIssues(), m.getLocation(), m.getPosition(), m.getCreatedAt()));
            EventBus.getInstance().emit(3, tap);
            KokoSession.idle(2000); // Bob's profile slides out
            SafetyTestSupport.await(() -> "Cy".contentEquals(String.valueOf(((Toolbar) root.findViewById(R.id.view_toolbar)).getTitle())), 20000);
            Toolbar toolbar = root.findViewById(R.id.view_toolbar);
            assertEquals(KokoSession.texts(toolbar).toString(), "Cy", String.valueOf(toolbar.getTitle()));
            assertNotNull(KokoSession.texts(toolbar).toString(), KokoSession.labelled(toolbar, "Refresh"));

            KokoSession.tap(KokoSession.labelled(toolbar, "Refresh"));
            BooleanSupplier requested = () -> server.state().memberRequests().stream()
                    .anyMatch(request -> request.memberId().equals(cy.id) && request.type().equals("location"));
            SafetyTestSupport.await(requested);
            assertTrue(server.state().memberRequests().toString(), requested.getAsBoolean());
        }
    }
}
