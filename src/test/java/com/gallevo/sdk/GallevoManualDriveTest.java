/*
 * Runs a manual drive inside a session through the SDK's static API and checks what the app's
 * service receives. Setup runs in the Before hook with automatic detection off. Each drive start
 * or stop queues an intent on the shadow application, which the test hands to its own
 * RecordingIntentService, and that service's driveStarts and driveEnds lists record the delivered
 * info.
 */
package com.gallevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Job 68: the app starts and stops a drive and a session by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class GallevoManualDriveTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    @Before
    public void setUp() {
        // the app's own start (the drive service's startup broadcast, delivered on the main looper) is not this test's business
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowApp.clearStartedServices();
        Gallevo.setup(app, new GallevoConfiguration("sdk-key", "driver-1",
                GallevoDriveDetectionMode.AUTO_OFF), RecordingIntentService.class, null);
        // Setup itself starts the SDK's service, so this second clear leaves the drive-start
        // intent as the first one the test reads.
        shadowApp.clearStartedServices();
    }

    @After
    public void tearDown() {
        Gallevo.teardown(null);
    }

    @Test
    public void manualDriveIsTaggedAndReportedToTheApp() {
        RecordingIntentService appService =
                Robolectric.buildService(RecordingIntentService.class).create().get();

        assertTrue(Gallevo.startSession("session-1").isSuccess());
        assertTrue(Gallevo.startDrive("trip-1").isSuccess());
        ActiveDriveInfo active = Gallevo.getActiveDriveInfo();
        assertEquals("trip-1", active.trackingId);
        assertEquals("session-1", active.sessionId);

        Intent startIntent = shadowApp.getNextStartedService();
        assertEquals(RecordingIntentService.class.getName(),
                startIntent.getComponent().getClassName());
        appService.deliver(startIntent);
        assertEquals(active.driveId, appService.driveStarts.get(0).driveId);
        assertEquals("trip-1", appService.driveStarts.get(0).trackingId);

        // Only the tracking id the drive was started with ends it.
        assertEquals(GallevoErrorCode.INVALID_TRACKING_ID,
                Gallevo.stopDrive("trip-2").getErrorCode());
        // The rejected stop leaves the drive running, shown by the unchanged drive id.
        assertEquals(active.driveId, Gallevo.getActiveDriveInfo().driveId);

        assertTrue(Gallevo.stopDrive("trip-1").isSuccess());
        assertNull(Gallevo.getActiveDriveInfo());
        // The stop queues a drive-end intent, and its DriveInfo keeps the session id and an end
        // time no earlier than the start time.
        appService.deliver(shadowApp.getNextStartedService());
        DriveInfo ended = appService.driveEnds.get(0);
        assertEquals(active.driveId, ended.driveId);
        assertEquals("session-1", ended.sessionId);
        assertTrue(ended.endTimeMillis >= ended.startTimeMillis);

        assertTrue(Gallevo.stopSession().isSuccess());
        // After stopSession a new drive carries no session id; this drive is still active when the
        // After hook tears the SDK down.
        assertTrue(Gallevo.startDrive("trip-3").isSuccess());
        assertNull(Gallevo.getActiveDriveInfo().sessionId);
    }
}
