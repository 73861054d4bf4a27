/*
 * Walks the SDK through setup, foreground mode, a change of detection mode, a wake-up broadcast
 * and teardown, and checks that an invalid driver id leaves it not set up. Setup and teardown
 * report through callbacks, and the test checks their results as soon as each call returns. Each
 * step that should start or stop the SDK's service is checked by reading the next intent from the
 * Robolectric shadow application's queue.
 */
package com.gallevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.gallevo.sdk.receiver.WakeupReceiver;
import com.gallevo.sdk.services.GallevoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Job 67: set up and tear down, drive detection mode, foreground mode.
 */
@RunWith(RobolectricTestRunner.class)
public class GallevoSetupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    @Before
    public void forgetTheAppsOwnStart() {
        // the app's own start (the drive service's startup broadcast, delivered on the main looper) is not this test's business
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowApp.clearStartedServices();
    }

    @After
    public void tearDown() {
        Gallevo.teardown(null);
    }

    @Test
    public void setupRunsTheServiceInForegroundUntilTeardown() {
        assertEquals(GallevoErrorCode.SDK_NOT_SETUP,
                Gallevo.startForeground(1, new Notification()).getErrorCode());

        // A one-element array lets the lambda store the result, since a Java lambda cannot assign
        // to a local variable.
        GallevoOperationResult[] setupResult = new GallevoOperationResult[1];
        Gallevo.setup(app, new GallevoConfiguration("sdk-key", "driver-1"),
                RecordingIntentService.class, result -> setupResult[0] = result);
        assertTrue(setupResult[0].isSuccess());
        assertTrue(Gallevo.isSDKSetup());
        assertEquals(GallevoService.class.getName(),
                shadowApp.getNextStartedService().getComponent().getClassName());

        Notification notification = new Notification.Builder(app, "drives")
                .setContentTitle("Drive detection").build();
        // startForeground only queues an intent; the notification reaches the service once it is
        // built with that intent and its start command runs, and assertSame shows the same
        // Notification object is passed through.
        assertTrue(Gallevo.startForeground(42, notification).isSuccess());
        Intent foregroundIntent = shadowApp.getNextStartedService();
        GallevoService service = Robolectric.buildService(GallevoService.class, foregroundIntent)
                .create().startCommand(0, 1).get();
        assertSame(notification, shadowOf(service).getLastForegroundNotification());
        assertEquals(42, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(Gallevo.getGallevoState().isForegroundEnabled);

        assertTrue(Gallevo.setGallevoDriveDetectionMode(GallevoDriveDetectionMode.AUTO_OFF)
                .isSuccess());
        assertEquals(GallevoDriveDetectionMode.AUTO_OFF, Gallevo.getGallevoDriveDetectionMode());

        // A wake-up broadcast starts the service again while the SDK is set up.
        new WakeupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(GallevoService.class.getName(),
                shadowApp.getNextStartedService().getComponent().getClassName());

        GallevoOperationResult[] teardownResult = new GallevoOperationResult[1];
        Gallevo.teardown(result -> teardownResult[0] = result);
        // Teardown reports success through its callback, clears the state object and stops
        // GallevoService.
        assertTrue(teardownResult[0].isSuccess());
        assertFalse(Gallevo.isSDKSetup());
        assertNull(Gallevo.getGallevoState());
        assertEquals(GallevoService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());

        // After teardown a restarted service does not set the SDK up again.
        Robolectric.buildService(GallevoService.class).create().startCommand(0, 2);
        assertFalse(Gallevo.isSDKSetup());
    }

    @Test
    public void setupRejectsAnInvalidDriverId() {
        GallevoOperationResult[] setupResult = new GallevoOperationResult[1];
        // A driver id containing a space is rejected with INVALID_DRIVER_ID while driver-1 is
        // accepted, and after the failed setup startDrive reports SDK_NOT_SETUP.
        Gallevo.setup(app, new GallevoConfiguration("sdk-key", "driver one"),
                RecordingIntentService.class, result -> setupResult[0] = result);
        assertEquals(GallevoErrorCode.INVALID_DRIVER_ID, setupResult[0].getErrorCode());
        assertFalse(Gallevo.isSDKSetup());
        assertEquals(GallevoErrorCode.SDK_NOT_SETUP, Gallevo.startDrive("trip-1").getErrorCode());
    }
}
