/*
 * Robolectric tests of sending a like for a member's arrival through
 * SupportUtils.sendLikeAcknowledgment against a local server. The @Before method creates two
 * accounts and a circle owned by the first account, then signs in as the first. The second account
 * is not yet a member, so each test decides membership itself. likeBobAtHome builds a FamilyMember
 * at a place named Home, sends the like and polls until the listener reports sent, cancelled or an
 * exception. The first test checks the server's last outgoing message and the local reactions
 * store; the second checks that a like to a non-member is reported as an exception and not stored.
 */
package com.miritec.android.map.pillar.reactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.utils.SupportUtils;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/** Reacting to a member's arrival: the like reaches the member through the backend and is kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class ReactionTest {

    private BackendStandIn server;
    private Application app;
    private BackendState.Account bob;
    private BackendState.Circle circle;

    @Before
    public void signIn() throws Exception {
        // A fresh server for each test, closed in stop.
        server = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        AppConfig.flagOne = true;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        BackendState.Account ann = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
        bob = server.state().createAccount("Bob", "Lee", "bob@mail.example", "4155550101", "1", "secret2");
        // The circle starts with only its creator; the first test adds the second account and the
        // second test leaves it out.
        circle = server.state().createCircle(ann.id, "Family");
        SettingsProvider.setCredentials(app, ann.id, server.state().issueToken(ann.id), "Bearer");
    }

    @After
    public void stop() {
        server.close();
    }

    /** Sends a like to Bob at Home, as the member's reaction button does, and returns how the task ended. */
    private Object likeBobAtHome() throws InterruptedException {
        // The member's id, circle id and place name are the same three values that isLive is later
        // checked with.
        FamilyMember member = new FamilyMember("Bob", "Lee", bob.id);
        member.circleId = circle.id;
        member.location = new MapLocation();
        member.location.name = "Home";
        AtomicReference<Object> outcome = new AtomicReference<>();
        // the task holds its listener weakly, as a screen would hold it: keep it reachable until the task ends
        SendAcknowledgmentTask.Listener listener = new SendAcknowledgmentTask.Listener() {
            @Override public void onBackgroundTaskCancelled() { outcome.set("cancelled"); }
            @Override public void onBackgroundTaskError(Exception exception) { outcome.set(exception); }
            @Override public void onBackgroundTaskResult(Exception exception) { outcome.set("sent"); }
        };
        SupportUtils.sendLikeAcknowledgment(app, member, member.location, listener);
        // Polls up to 500 times, 20 ms apart, so about 10 seconds, idling the main looper so the
        // task's callbacks run. It returns null if no callback came.
        for (int i = 0; i < 500 && outcome.get() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Keeps listener strongly reachable up to this point, so the weak reference the task holds
        // cannot be cleared while the task may still report.
        java.lang.ref.Reference.reachabilityFence(listener);
        return outcome.get();
    }

    @Test
    public void likingAMembersArrivalSendsItToTheMemberAndRemembersIt() throws Exception {
        // Only this test makes the recipient a member; the other test omits this step and expects
        // an exception.
        circle.addMember(bob.id, false);

        assertEquals("sent", likeBobAtHome());
        // The last message in the outbox is the one this like produced.
        BackendState.Outgoing push = server.state().outbox().get(server.state().outbox().size() - 1);
        assertEquals(bob.id, push.to());
        assertEquals("Ann: Ann sent you like at Home", push.text());
        assertTrue(ReactionsSqlHelper.getInstance(app).isLive(bob.id, circle.id, "Home"));
    }

    @Test
    public void aReactionTheBackendRefusesIsReportedAndNotKept() throws Exception {
        Object outcome = likeBobAtHome();

        // The outcome's text serves as the assert message, so a failure shows "sent", "cancelled"
        // or null.
        assertTrue(String.valueOf(outcome), outcome instanceof Exception);
        assertFalse(ReactionsSqlHelper.getInstance(app).isLive(bob.id, circle.id, "Home"));
    }
}
