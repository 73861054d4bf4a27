/*
 * Checks that pressing a member's row in MultiplePendingInvitesActivity unticks that member. Ann
 * signs in, a member named Bob is added, the circles are fetched, and the screen opens with the
 * intent createIntent builds for the circle. The send button shows the ticked count and should
 * drop from "Send (2)" to "Send (1)".
 */
package com.miritec.android.first_user_experience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

import java.time.Duration;

/** Invite reminders (the activation nudge's screen): each member's row is on screen and a finger's press unticks it. */
@RunWith(RobolectricTestRunner.class)
public class MultiplePendingInvitesActivityTest {

    @Test
    public void pressingAMembersRowUnticksThemFromTheReminders() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            KokoSession.addMember(server, "Bob");
            Application app = SafetyTestSupport.pointAt(server);
            BackendState.Circle circle = server.state().circles().get(0);
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(circle.id) != null);

            // the intent the activation nudge's notification opens
            MultiplePendingInvitesActivity invites = Robolectric.buildActivity(MultiplePendingInvitesActivity.class,
                    MultiplePendingInvitesActivity.createIntent(app, circle.id)).setup().get();
            TextView send = invites.findViewById(R.id.button_send_invite_reminders);
            // The button's count starts at 2 and should drop by one once Bob's row is unticked.
            assertEquals("Send (2)", send.getText().toString());
            ListView list = invites.findViewById(R.id.pending_invites_list_view);
            KokoSession.idle(100);
            // The row is found by its on-screen text "Bob Lee", after idling so the list has laid
            // out its rows.
            View bob = KokoSession.labelled(list, "Bob Lee");
            assertNotNull("Bob's row is not on screen", bob);
            // labelled returns the view that carries the text, so the loop climbs parents until it
            // reaches the list's direct child, making the touch land on the whole row. This
            // assumes the found view lies inside the list.
            while (bob.getParent() != list) {
                bob = (View) bob.getParent();
            }

            KokoSession.touch(invites.getWindow().getDecorView(), bob);
            // the list acts on a press once its pressed state has shown
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The count now reads 1, so exactly one member remains ticked after the press.
            assertEquals("Send (1)", send.getText().toString());
        }
    }
}
