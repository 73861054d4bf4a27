/*
 * Exercises NotificationCenterActivity against a BackendStandIn server whose state holds a circle
 * with two members and a list of notification cards per circle. Each test seeds cards as JSON with
 * seedCard and opens the center with openWithOneCard, which waits for the adapter to load and lays
 * the list out by hand so that a card view exists. The test then presses a card action or inspects
 * the card. Results are read from the server state (card status, member settings, invites), from
 * the local notification store, and from started or broadcast intents. Reads of a seeded card take
 * the server state's lock, the same lock seedCard holds while adding it.
 */
package com.miritec.android.ui.notification_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.db.BackgroundManager;
import com.miritec.android.managers.CacheManager;
import com.miritec.android.messaging.ui.messagethread.MessageThreadActivity;
import com.miritec.android.models.gson.Notification;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.ui.views.AvatarView;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The notification center (older generation): the circle's cards from the backend stand-in, and a card's actions. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterActivityTest {

    private BackendStandIn server;
    private Application app;
    private BackendState.Account ann;
    /**
     * The second member; every seeded card names this account as its relevant user.
     */
    private BackendState.Account bob;
    private BackendState.Circle circle;

    @Before
    public void signIn() throws Exception {
        server = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        AppConfig.flagOne = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        ann = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
        bob = server.state().createAccount("Bob", "Lee", "bob@mail.example", "4155550101", "1", "secret2");
        circle = server.state().createCircle(ann.id, "Family");
        // Adds the second account to the circle so that cards and invites can refer to it.
        circle.addMember(bob.id, false);
        SettingsProvider.setCredentials(app, ann.id, server.state().issueToken(ann.id), "Bearer");
        // Fetches all circles once, and the circle is made active only after it appears in the
        // local cache.
        Robolectric.buildService(UpdateService.class, UpdateService.buildAllCirclesIntent(app)).create().startCommand(0, 1);
        waitFor(() -> CirclesManager.getInstance(app).getCircle(circle.id) != null);
        CirclesManager.getInstance(app).setActiveCircleById(circle.id);
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Checks the condition before each of up to 400 rounds of looper idling plus a 25 ms sleep,
     * then asserts it one last time with "timed out" as the message.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Builds a card whose groupId is g- followed by the id, with the current time as created, the
     * second member as relevant user and status unread. The extras are spliced in raw, so they
     * must already be valid JSON; for example, seedCard("n2", "sl", "{}") gives id n2, groupId
     * g-n2, type sl and empty extras. The returned object is the one stored in the server state,
     * so tests can watch its status change.
     */
    private JsonObject seedCard(String id, String type, String extras) {
        JsonObject card = new JsonParser().parse("{\"id\":\"" + id + "\",\"circleId\":\"" + circle.id + "\",\"groupId\":\"g-" + id
                + "\",\"type\":\"" + type + "\",\"created\":" + System.currentTimeMillis() + ",\"relevantUserId\":\"" + bob.id
                + "\",\"relevantUserName\":\"Bob\",\"messageStatus\":\"unread\",\"extras\":" + extras + "}").getAsJsonObject();
        // computeIfAbsent creates the circle's list on first use, so later cards append to the
        // same list.
        synchronized (server.state()) {
            server.state().notifications.computeIfAbsent(circle.id, c -> new ArrayList<>()).add(card);
        }
        return card;
    }

    /** Opens the center and waits for its one card, laid out. */
    private View openWithOneCard(NotificationCenterActivity[] opened) throws InterruptedException {
        // The activity is handed back through the one-element array, because the method returns
        // only the card view.
        NotificationCenterActivity center = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
        opened[0] = center;
        RecyclerView list = center.findViewById(R.id.recycler_view);
        // Waits for the adapter to hold exactly one item before laying out.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Measures and lays out the list by hand at 1080 by 1920 with EXACTLY specs, repeating
        // until one child view exists.
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() == 1;
        });
        return list.getChildAt(0);
    }

    @Test
    public void theCenterShowsTheCirclesCardsAndReplyOpensTheirThread() throws Exception {
        // A card of type fc with a message, a thread id, and both members as participants.
        seedCard("n1", "fc", "{\"message\":\"Pick up milk\",\"threadId\":\"t1\",\"participants\":[{\"id\":\"" + bob.id
                + "\",\"name\":\"Bob\"},{\"id\":\"" + ann.id + "\",\"name\":\"Ann\"}]}");
        NotificationCenterActivity[] center = new NotificationCenterActivity[1];
        View card = openWithOneCard(center);

        assertEquals("Pick up milk", ((TextView) card.findViewById(R.id.content)).getText().toString());
        assertEquals("Bob", ((TextView) card.findViewById(R.id.name)).getText().toString());
        // performClick triggers the primary action without any touch events; the reply is expected
        // to start MessageThreadActivity.
        card.findViewById(R.id.primary_action).performClick();
        assertEquals(MessageThreadActivity.class.getName(),
                shadowOf(center[0]).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCardWhoseActionSucceededIsConsumedHereAndOnTheBackend() throws Exception {
        // Turns off location sharing for the signed-in member in the server state, and the card's
        // action is expected to turn it back on.
        circle.members.get(ann.id).shareLocation = false;
        JsonObject card = seedCard("n2", "sl", "{}");
        NotificationCenterActivity[] center = new NotificationCenterActivity[1];
        View view = openWithOneCard(center);

        view.findViewById(R.id.primary_action).performClick();
        // The member setting must change on the server, and then the card there must end up
        // consumed.
        waitFor(() -> circle.members.get(ann.id).shareLocation);
        waitFor(() -> {
            synchronized (server.state()) {
                return "consumed".equals(card.get("messageStatus").getAsString());
            }
        });
        // The local copy must be consumed too; the first row for the circle is read back through
        // the Notification model.
        BackgroundManager store = BackgroundManager.getInstance(app);
        try (Cursor cursor = store.getNotifications(circle.id)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(Notification.MessageStatus.consumed, new Notification(cursor).messageStatus);
        } finally {
            // The store is closed after the cursor, whether or not the assertions pass.
            store.close();
        }
    }

    @Test
    public void sendReminderOnAPendingInviteInvitesTheMemberAgain() throws Exception {
        JsonObject card = seedCard("n3", "TYPE_PENDING_INVITE", "{}");
        NotificationCenterActivity[] center = new NotificationCenterActivity[1];
        View view = openWithOneCard(center);

        // Pressing the action is expected both to consume the card and to record a new invite on
        // the server.
        view.findViewById(R.id.primary_action).performClick();
        waitFor(() -> {
            synchronized (server.state()) {
                return "consumed".equals(card.get("messageStatus").getAsString());
            }
        });
        // The first invite the server recorded must be for this circle and carry the second
        // member's email.
        BackendState.Invite invite = server.state().invites().get(0);
        assertEquals(circle.id, invite.circleId());
        assertEquals("bob@mail.example", invite.email());
    }

    @Test
    public void aNotificationArrivingWhileTwoCardsAreMarkedReadShowsOnceBothAreDone() throws Exception {
        String note = "{\"message\":\"Pick up milk\",\"threadId\":\"t1\",\"participants\":[{\"id\":\"" + bob.id
                + "\",\"name\":\"Bob\"},{\"id\":\"" + ann.id + "\",\"name\":\"Ann\"}]}";
        seedCard("n4", "fc", note);
        NotificationCenterActivity[] opened = new NotificationCenterActivity[1];
        openWithOneCard(opened);
        NotificationCenterActivity center = opened[0];
        RecyclerView list = center.findViewById(R.id.recycler_view);

        // two cards are being marked read when a new notification comes in: the reload waits for both
        NotificationCenterActivity.MarkNotificationReadTask first = center.new MarkNotificationReadTask(circle.id, "n4");
        // Both tasks are made for the same card n4 before either one finishes, so two mark-read
        // operations are outstanding.
        NotificationCenterActivity.MarkNotificationReadTask second = center.new MarkNotificationReadTask(circle.id, "n4");
        // Adds a second card on the server; the refresh then pulls it in for the circle.
        seedCard("n5", "fc", note);
        CacheManager.getInstance(app).refresh(circle.id);
        // reloadPending turning true shows that the reload was held back while the tasks are
        // outstanding.
        waitFor(() -> center.reloadPending);

        // onPostExecute is called directly on each task with null; after both have run, the
        // held-back reload is expected to bring the count to two.
        first.onPostExecute(null);
        second.onPostExecute(null);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aCardAvatarAnnouncesItsLoadedImageOnlyInsideTheApp() throws Exception {
        seedCard("n6", "fc", "{\"message\":\"Pick up milk\",\"threadId\":\"t1\",\"participants\":[{\"id\":\"" + bob.id
                + "\",\"name\":\"Bob\"},{\"id\":\"" + ann.id + "\",\"name\":\"Ann\"}]}");
        View card = openWithOneCard(new NotificationCenterActivity[1]);

        ((AvatarView) card.findViewById(R.id.avatar)).setImageBitmap(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent loaded = null;
        // The loop overwrites loaded on each match, so the last matching broadcast is the one
        // kept.
        for (Intent intent : sent) {
            if (intent.getAction() != null && intent.getAction().endsWith(".CustomIntent.ACTION_IMAGE_LOADED")) {
                loaded = intent;
            }
        }
        assertEquals(bob.id, loaded.getStringExtra(".CustomIntent.EXTRA_MEMBER_ID"));
        // Checks that the broadcast's package equals the app's own package, which confines
        // delivery to the app.
        assertEquals(app.getPackageName(), loaded.getPackage());
    }
}
