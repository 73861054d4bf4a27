/*
 * A Robolectric test checks how a place alert push is posted when the koko flag is on. It signs
 * in, adds a member Bob, launches the app and waits until the home screen shows Bob, so the push
 * can find him. It then clears all notifications and hands a data message straight to the
 * messaging service's `onMessageReceived`. It expects exactly two notifications: the summary
 * posted under id 90904 and the alert. Both must share `GROUP`, only the summary may carry the
 * group-summary flag, and neither may show the group key as its sub text.
 */
package com.miritec.koko.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;
import com.miritec.android.core.services.L360FirebaseMessagingService;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.pillar_home.PillarHomeView;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** With Koko on, a place alert for a circle member is posted in one group with its summary. */
@RunWith(RobolectricTestRunner.class)
public class PlaceAlertGroupTest {

    /**
     * Both the summary and the alert must carry this group key.
     */
    private static final String GROUP = "notification_group_key_place_alert";

    @Test
    public void placeAlertAndItsSummaryShareTheGroup() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            SafetyTestSupport.signIn(server);
            BackendState.Account bob = KokoSession.addMember(server, "Bob");
            KokoSession.flags(server, "koko");
            // The launch syncs the circle's members into the member store the push looks Bob up in.
            RootActivity root = KokoSession.launch();
            SafetyTestSupport.await(() -> KokoSession.texts(KokoSession.find(root.getWindow().getDecorView(),
                    PillarHomeView.class)).contains("Bob"), 40000);
            // Notifications posted during launch are cleared so that only those from the push are
            // counted.
            app.getSystemService(NotificationManager.class).cancelAll();
            ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

            // The service is built and created by Robolectric, and the message is delivered by a
            // direct call rather than through a messaging transport.
            L360FirebaseMessagingService service = Robolectric.buildService(L360FirebaseMessagingService.class).create().get();
            // The data carries Bob's account id and the first circle's id, which the service needs
            // to find Bob among the synced members.
            service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.example")
                    .addData("t", "gfi").addData("h", "Place alert").addData("m", "Bob arrived at School")
                    .addData("u", bob.id).addData("c", server.state().circles().get(0).id).addData("e", "place-1").build());
            // The wait accepts two or more notifications; the next assertion then requires exactly
            // two.
            SafetyTestSupport.await(() -> notifications.getAllNotifications().size() >= 2, 20000);

            List<Notification> shown = notifications.getAllNotifications();
            assertEquals(2, shown.size());
            Notification summary = notifications.getNotification(90904);
            // Whichever of the two is not the summary is taken as the alert.
            Notification alert = shown.get(0) == summary ? shown.get(1) : shown.get(0);
            assertEquals(GROUP, summary.getGroup());
            assertEquals(GROUP, alert.getGroup());
            // Masking the flags isolates the summary bit: it must be set on the summary and clear
            // on the alert.
            assertEquals(Notification.FLAG_GROUP_SUMMARY, summary.flags & Notification.FLAG_GROUP_SUMMARY);
            assertEquals(0, alert.flags & Notification.FLAG_GROUP_SUMMARY);
            for (Notification n : shown) {
                // `String.valueOf` turns a missing sub text into "null", so a notification without
                // sub text also passes.
                assertNotEquals(GROUP, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT)));
            }
        }
    }
}
