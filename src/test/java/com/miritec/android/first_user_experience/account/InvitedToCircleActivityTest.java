/*
 * Runs the circle invite screen against a BackendStandIn. inviteScreen seeds an owner, her Family
 * circle, a signed-in invitee and one pending invite, then opens InvitedToCircleActivity and waits
 * until the invite shows. Each test taps join or decline and polls until the activity finishes. It
 * then reads the server's state directly: the invitee is or is not a member, and the invite list
 * is empty either way.
 */
package com.miritec.android.first_user_experience.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pending circle invitations: the invite screen fetches the invite and answers it at the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InvitedToCircleActivityTest {

    /**
     * Drains the main looper, checks the condition, then sleeps 25 ms, at most 200 times (about 5
     * s). On timeout it returns quietly instead of failing, so the assertions that follow are what
     * report a condition that never came true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
    }

    @Test
    public void acceptingAnInviteJoinsItsCircle() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            InvitedToCircleActivity activity = inviteScreen(server);
            BackendState.Circle circle = server.state().circles().get(0);
            BackendState.Account me = server.state().accountByEmail("bob@example.test");
            // Finishing marks that the backend has answered, so server state is read only after
            // it.
            KokoSession.tap(activity.findViewById(R.id.btn_join));
            waitFor(activity::isFinishing);

            assertTrue(circle.members.containsKey(me.id));
            assertTrue(server.state().invites().isEmpty());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void decliningAnInviteRemovesIt() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            InvitedToCircleActivity activity = inviteScreen(server);
            BackendState.Circle circle = server.state().circles().get(0);
            BackendState.Account me = server.state().accountByEmail("bob@example.test");
            KokoSession.tap(activity.findViewById(R.id.btn_no));
            waitFor(activity::isFinishing);

            assertFalse(circle.members.containsKey(me.id));
            assertTrue(server.state().invites().isEmpty());
        }
    }

    /** Bob, signed in, opens Ann's invite to her Family circle: the screen once it shows the invite. */
    private static InvitedToCircleActivity inviteScreen(BackendStandIn server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The flag and the debug API URL preference are set before the activity exists, so the
        // screen's requests reach this server.
        AppConfig.flagOne = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        BackendState.Account owner = server.state().createAccount("Ann", "Lee", "ann@example.test", "5550100", "1", "pw1");
        BackendState.Circle circle = server.state().createCircle(owner.id, "Family");
        BackendState.Account me = server.state().createAccount("Bob", "Lee", "bob@example.test", "5550101", "1", "pw2");
        // Bob's id and a token issued by the server become the active credentials, so the screen
        // acts as Bob.
        SettingsProvider.setCredentials(app, me.id, server.state().issueToken(me.id), "Bearer");
        BackendState.Invite invite = server.state().invite(circle, owner.id, "Bob", "bob@example.test", null);

        // setup() carries the activity through create, start and resume.
        InvitedToCircleActivity activity = Robolectric.buildActivity(InvitedToCircleActivity.class,
                InvitedToCircleActivity.createUdidIntent(app, invite.id())).setup().get();
        TextView header = activity.findViewById(R.id.invited_header);
        // Callers tap only once the header is visible, that is, once the invite has loaded.
        waitFor(() -> header.getVisibility() == View.VISIBLE);
        return activity;
    }
}
