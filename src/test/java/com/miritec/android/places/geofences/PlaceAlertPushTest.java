/*
 * Feeds a place-alert FCM data message straight into L360FirebaseMessagingService. It checks that
 * exactly one notification is posted and that its content text carries the message text.
 * Credentials are stored first. The main looper is idled so work the service posts there runs
 * before Robolectric's NotificationManager shadow is read.
 */
package com.miritec.android.places.geofences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.miritec.android.core.services.L360FirebaseMessagingService;
import com.miritec.android.settings.data.SettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A member arrives at a place: the backend's place-alert push reaches the device and is shown. */
@RunWith(RobolectricTestRunner.class)
public class PlaceAlertPushTest {

    @Test
    public void anArrivalPushPostsAPlaceAlert() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsProvider.setCredentials(app, "ann", "token", "Bearer");
        L360FirebaseMessagingService service = Robolectric.buildService(L360FirebaseMessagingService.class).create().get();

        // The message has only data keys. The text asserted below is the value passed under "m".
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.example")
                .addData("t", "gfi").addData("h", "Place alert").addData("m", "Bob arrived at School")
                .addData("u", "bob").addData("c", "circle-1").addData("e", "place-1").build());
        shadowOf(Looper.getMainLooper()).idle();

        // The count must be exactly one, so a second notification for the same push would fail the
        // test.
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertTrue(String.valueOf(shadowOf(shown.get(0)).getContentText()).contains("Bob arrived at School"));
    }
}
