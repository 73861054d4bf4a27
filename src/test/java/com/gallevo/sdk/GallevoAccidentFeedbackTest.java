/*
 * Sets up the SDK with automatic drive detection off and RecordingIntentService as the app's
 * service, then follows a mock accident and its feedback to the app. Each intent the SDK starts is
 * taken from the Robolectric shadow application and handed to a RecordingIntentService the test
 * built itself, which records what it receives. Feedback is written asynchronously, so the test
 * polls the upload folder until exactly one matching file appears.
 */
package com.gallevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.gallevo.sdk.feedback.GallevoFeedback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Job 70: a mock accident reaches the app, and the app's accident and drive feedback is kept for
 * upload.
 */
@RunWith(RobolectricTestRunner.class)
public class GallevoAccidentFeedbackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    @Before
    public void forgetTheAppsOwnStart() {
        // the app's own start (the drive service's startup broadcast, delivered on the main looper) is not this test's business
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Clearing has to come after the idle, or the service started by the broadcast would still
        // be queued and the first getNextStartedService would return it.
        shadowApp.clearStartedServices();
    }

    @After
    public void tearDown() {
        // Gallevo is driven through static calls, so each test tears it down with no callback to
        // leave the next test with an SDK that is not set up.
        Gallevo.teardown(null);
    }

    @Test
    public void mockAccidentReachesTheAppAndFeedbackIsKept() throws Exception {
        Gallevo.setup(app, new GallevoConfiguration("sdk-key", "driver-1",
                GallevoDriveDetectionMode.AUTO_OFF), RecordingIntentService.class, null);
        RecordingIntentService appService =
                Robolectric.buildService(RecordingIntentService.class).create().get();

        // Without a drive in progress there is nothing to crash in.
        assertEquals(GallevoErrorCode.MOCK_ACCIDENT_ERROR,
                Gallevo.triggerMockAccident(app, GallevoAccidentConfidence.HIGH).getErrorCode());

        Gallevo.startDrive("trip-1");
        String driveId = Gallevo.getActiveDriveInfo().driveId;
        // startDrive queues a drive-start intent for the app's service; dropping it here makes the
        // next started service the accident intent.
        shadowApp.clearStartedServices();
        assertTrue(Gallevo.triggerMockAccident(app, GallevoAccidentConfidence.HIGH).isSuccess());
        appService.deliver(shadowApp.getNextStartedService());
        AccidentInfo accident = appService.accidents.get(0);
        assertEquals(driveId, accident.driveId);
        assertEquals("trip-1", accident.trackingId);
        assertEquals(GallevoAccidentConfidence.HIGH, accident.confidence);

        AccidentFeedback feedback = new AccidentFeedback.Builder(accident.accidentId, true)
                .setTowingNeeded(true).build();
        assertTrue(Gallevo.addAccidentFeedback(driveId, feedback).isSuccess());
        String saved = read(waitForFile("accident_feedback"));
        // The saved file content is the failure message, so a failed check shows what was actually
        // written.
        assertTrue(saved, saved.contains(accident.accidentId));
        assertTrue(saved, saved.contains("\"towingNeeded\":true"));

        GallevoFeedback.addDriveCategory(driveId, GallevoFeedback.DriveCategory.CAR_PASSENGER);
        String category = read(waitForFile("drive_category"));
        assertTrue(category, category.contains(driveId));
        assertTrue(category, category.contains("CAR_PASSENGER"));
    }

    /**
     * Feedback from GallevoFeedback is written on the SDK's worker thread.
     */
    private File waitForFile(String kind) throws InterruptedException {
        File folder = new File(app.getFilesDir(), "gallevo/upload");
        // 100 tries with a 50 ms sleep give the worker about five seconds; listFiles returns null
        // while the folder does not exist yet, and two matching files also keep it polling until
        // the AssertionError.
        for (int i = 0; i < 100; i++) {
            File[] files = folder.listFiles((dir, name) -> name.startsWith(kind));
            if (files != null && files.length == 1) {
                return files[0];
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No " + kind + " saved in " + folder);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
