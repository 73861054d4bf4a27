/*
 * Feeds made-up activity recognition results straight into UserActivityService and checks that a
 * confident in-vehicle reading opens an active drive, while a still reading closes it. The SDK
 * reports each drive start and end by starting the app's service. The test pulls those intents
 * from Robolectric's started-service queue and hands them to a RecordingIntentService. The queue
 * is emptied before each step so that the next started service is the callback being checked.
 */
package com.gallevo.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.RecordingIntentService;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Job 69: activity recognition results start and end a drive, and the app's GallevoIntentService
 * gets the drive start and drive end callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class UserActivityServiceTest {
    /**
     * activity() stores each result under this key, and the service reads its reading from the
     * intent by this key.
     */
    private static final String EXTRA_ACTIVITY_RESULT =
            "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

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
        // Gallevo keeps its drive state statically, so it must be cleared for the next test's
        // setup to begin from nothing.
        Gallevo.teardown(null);
    }

    @Test
    public void vehicleActivityStartsAnAutomaticDriveAndStillnessEndsIt() {
        Gallevo.setup(app, new GallevoConfiguration("sdk-key", "driver-1"),
                RecordingIntentService.class, null);
        // Setup can itself start services. Emptying the queue here makes the first
        // getNextStartedService below the drive-start callback.
        shadowApp.clearStartedServices();
        UserActivityService service =
                Robolectric.buildService(UserActivityService.class).create().get();
        RecordingIntentService appService =
                Robolectric.buildService(RecordingIntentService.class).create().get();

        // A weak reading changes nothing.
        service.onHandleIntent(activity(DetectedActivity.IN_VEHICLE, 40));
        // A confidence of 40 is too weak for the service to begin a drive.
        assertNull(Gallevo.getActiveDriveInfo());

        service.onHandleIntent(activity(DetectedActivity.IN_VEHICLE, 90));
        assertNotNull(Gallevo.getActiveDriveInfo());
        String driveId = Gallevo.getActiveDriveInfo().driveId;
        // Robolectric only records started services and does not run them, so the callback intent
        // is delivered by hand.
        appService.deliver(shadowApp.getNextStartedService());
        assertEquals(driveId, appService.driveStarts.get(0).driveId);
        // A drive started from activity recognition carries no tracking id.
        assertNull(appService.driveStarts.get(0).trackingId);

        service.onHandleIntent(activity(DetectedActivity.STILL, 95));
        assertNull(Gallevo.getActiveDriveInfo());
        appService.deliver(shadowApp.getNextStartedService());
        // The end callback carries the same id as the start, so both readings belong to one drive.
        assertEquals(driveId, appService.driveEnds.get(0).driveId);
    }

    private static Intent activity(int type, int confidence) {
        long now = System.currentTimeMillis();
        ActivityRecognitionResult result = new ActivityRecognitionResult(
                new DetectedActivity(type, confidence), now, SystemClock.elapsedRealtime());
        return new Intent().putExtra(EXTRA_ACTIVITY_RESULT, result);
    }
}
