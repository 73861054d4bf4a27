package com.miritec.android.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.miritec.android.location.controllers.EventController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 105: a push arrives through FCM and is routed to the part that handles its type. */
@RunWith(RobolectricTestRunner.class)
public class L360FirebaseMessagingServiceTest {

    @Test
    public void onDemandLocationPushWakesTheLocationEngine() {
        // the app's own start (the drive service's startup broadcast, delivered on the main looper) is not this test's business
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        L360FirebaseMessagingService service = Robolectric.buildService(L360FirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm").setMessageId("m1")
                .addData("t", "ondemand").addData("c", "circle-1").build());

        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(app.getPackageName() + ".SharedIntents.ACTION_ON_DEMAND_PUSH", started.getAction());
        // the intent names no class: the manifest's filter must lead it to the location engine's controller
        assertEquals(EventController.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
    }

    @Test
    public void powerSavePushShowsThePowerSaveNotification() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        L360FirebaseMessagingService service = Robolectric.buildService(L360FirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm").setMessageId("m2")
                .addData("t", "power_save").build());

        assertNotNull(shadowOf(nm).getNotification(1051));
    }
}
