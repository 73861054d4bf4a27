package com.miritec.android.emergency_contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.emergency_contacts.ContactDetails;
import com.miritec.android.emergency_contacts.EmergencyContactsDbHelper;
import com.miritec.android.emergency_contacts.FailedSentAlertDialogFragment;
import com.miritec.android.emergency_contacts.LoveAndCareDialogFragment;
import com.miritec.android.emergency_contacts.PanicCountdownDialogFragment;
import com.miritec.android.messaging.CheckInSender;
import com.miritec.android.places.checkin.CheckinSuccessDialogFragment;
import com.miritec.android.places.checkin.PanicSendingDialogFragment;
import com.miritec.android.shared.SharedIntents;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.safety.SafetyTestSupport;

import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Help alert: its contact slots show the active circle's emergency contacts. */
@RunWith(RobolectricTestRunner.class)
public class HelpAlertActivityTest {

    @Test
    public void comingBackAfterACircleSwitchShowsTheNewCirclesContacts() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            BackendState.Circle family = server.state().circles().get(0);
            BackendState.Circle work = server.state().createCircle(ann.id, "Work");
            Application app = RuntimeEnvironment.getApplication();
            CirclesManager circles = CirclesManager.getInstance(app);
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            SafetyTestSupport.await(() -> circles.getCircle(work.id) != null);
            circles.setActiveCircleById(family.id);
            EmergencyContactsDbHelper contacts = EmergencyContactsDbHelper.getInstance(app);
            contacts.insertContact(contacts.getAccountId(ann.id), family.id,
                    new ContactDetails("Alice", "Smith", new JSONArray(), new JSONArray(), null, null, null), 1L, false);

            ActivityController<HelpAlertActivity> screen = Robolectric.buildActivity(HelpAlertActivity.class)
                    .create().start().postCreate(null).resume();
            TextView slot = screen.get().findViewById(R.id.contact_1_name);
            SafetyTestSupport.await(() -> "Alice".equals(slot.getText().toString()));
            assertEquals("Alice", slot.getText().toString());

            // The user leaves the screen, switches to the Work circle, which has no emergency contact, and comes back.
            screen.pause().stop();
            circles.setActiveCircleById(work.id);
            screen.restart().resume();
            SafetyTestSupport.await(() -> !"Alice".equals(slot.getText().toString()));
            assertEquals(app.getString(R.string.contact_, 1), slot.getText().toString());
        }
    }

    /** Ann presses Send help alert and, during the countdown, stops it with Cancel. */
    @Test
    public void theCountdownsCancelStopsTheHelpAlert() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            // The screen loads only for an active circle, as the app has one after its circles are fetched.
            Application app = RuntimeEnvironment.getApplication();
            String family = server.state().circles().get(0).id;
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
            SafetyTestSupport.await(() -> CirclesManager.getInstance(app).getCircle(family) != null);
            CirclesManager.getInstance(app).setActiveCircleById(family);
            HelpAlertActivity screen = Robolectric.buildActivity(HelpAlertActivity.class).setup().get();
            SafetyTestSupport.await(() -> screen.findViewById(R.id.send_help_alert_button).hasOnClickListeners());
            KokoSession.touch(screen.getWindow().getDecorView(), screen.findViewById(R.id.send_help_alert_button));
            PanicCountdownDialogFragment countdown = (PanicCountdownDialogFragment) screen.getSupportFragmentManager().getFragments().get(0);

            KokoSession.tap(countdown.getView().findViewById(R.id.cancel_btn));
            KokoSession.idle(100);
            assertFalse(countdown.isAdded());
        }
    }

    /** Ann signed in; the sending screen over the help alert screen, as the countdown's end opens it (Robolectric runs no view animation). */
    private static PanicSendingDialogFragment sending(BackendStandIn server) {
        SafetyTestSupport.signIn(server);
        HelpAlertActivity screen = Robolectric.buildActivity(HelpAlertActivity.class).setup().get();
        PanicSendingDialogFragment sending = new PanicSendingDialogFragment();
        sending.setArguments(PanicSendingDialogFragment.createArguments(null));
        sending.show(screen.getSupportFragmentManager(), null);
        KokoSession.idle(100);
        return sending;
    }

    /** When the countdown runs out the sending screen opens (as its end does here: Robolectric runs no view animation); its Cancel closes it. */
    @Test
    public void theSendingScreensCancelClosesIt() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            PanicSendingDialogFragment sending = sending(server);

            KokoSession.tap(sending.getView().findViewById(R.id.cancel_btn));
            KokoSession.idle(100);
            assertFalse(sending.isAdded());
        }
    }

    /** The alert fails to send: the sending screen gives way to the failure screen, whose Cancel closes it. */
    @Test
    public void theFailureScreensCancelClosesIt() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            HelpAlertActivity screen = (HelpAlertActivity) sending(server).getActivity();
            screen.sendBroadcast(SharedIntents.getAppIntent(screen, ".CHAT_UPDATE").putExtra("com.miritec.service.MESSAGE_FAILED", ""));
            SafetyTestSupport.await(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FailedSentAlertDialogFragment));
            KokoSession.idle(100);
            FailedSentAlertDialogFragment failed = (FailedSentAlertDialogFragment) screen.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof FailedSentAlertDialogFragment).findFirst().get();

            KokoSession.tap(failed.getView().findViewById(R.id.cancel_btn));
            KokoSession.idle(100);
            assertFalse(failed.isAdded());
        }
    }

    /**
     * The alert is sent (as PanicService's queued work sends it, with the circle loaded): the sending screen gives way to
     * the sent screen, where a finger on Call dials the emergency number, and Close closes it.
     */
    @Test
    public void theSentScreensCallDialsAndItsCloseClosesIt() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            HelpAlertActivity screen = (HelpAlertActivity) sending(server).getActivity();
            String family = server.state().circles().get(0).id;
            // Ann's sign-in replaces the user that an earlier test of this class left in the app's process; her circles are fetched.
            UserManager.getInstance(screen).clearData();
            Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(screen)).create().startCommand(0, 1);
            SafetyTestSupport.await(() -> CirclesManager.getInstance(screen).getCircle(family) != null);
            CirclesManager.getInstance(screen).setActiveCircleById(family);
            Executors.newSingleThreadExecutor().submit(() -> CheckInSender.sendPanicAlert(screen, family)).get();
            SafetyTestSupport.await(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CheckinSuccessDialogFragment));
            KokoSession.idle(100);
            CheckinSuccessDialogFragment sent = (CheckinSuccessDialogFragment) screen.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof CheckinSuccessDialogFragment).findFirst().get();
            View view = sent.getView();

            KokoSession.touch(view, view.findViewById(R.id.btnCallPolice));
            assertEquals(Intent.ACTION_DIAL, shadowOf(screen).getNextStartedActivity().getAction());
            KokoSession.tap(view.findViewById(R.id.btn_close));
            KokoSession.idle(100);
            assertFalse(sent.isAdded());
        }
    }

    /** The help alert's promo dialog in its love variant: a finger on Add opens the help alert and counts as an add click. */
    @Test
    public void theLoveVariantsAddButtonLogsAnAddClick() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            HelpAlertActivity screen = Robolectric.buildActivity(HelpAlertActivity.class).setup().get();
            LoveAndCareDialogFragment promo = new LoveAndCareDialogFragment();
            promo.show(screen.getSupportFragmentManager(), null);
            KokoSession.idle(100);

            KokoSession.tap(promo.getView().findViewById(R.id.action_button));
            assertEquals(HelpAlertActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(shadowOf(screen.getApplication()).getBroadcastIntents().stream()
                    .anyMatch(sent -> "emergency-contacts-dialog-love-add-button-click".equals(sent.getStringExtra("EXTRA_NAME"))));
        }
    }
}
