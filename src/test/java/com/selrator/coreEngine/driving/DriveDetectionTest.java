package com.selrator.coreEngine.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.selrator.EngineTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 61: a started engine turns an in-vehicle activity and a fix at driving speed into a trip
 * start.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveDetectionTest {
    private Application app;
    private final EngineTestSupport.DeviceSensors sensors = new EngineTestSupport.DeviceSensors();

    @Before
    public void setUp() throws Exception {
        app = EngineTestSupport.freshEngine();
        EngineTestSupport.resumeEngine(app, sensors, new EngineTestSupport.HostListener());
    }

    @Test
    public void inVehicleActivityAndDrivingSpeedStartTheTripService() throws Exception {
        // the app's own start (the drive service's startup broadcast, delivered on the main looper) is not this test's business
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        assertNotNull(sensors.recognitionListener);
        sensors.recognitionListener.onResult(new ActivityRecognitionResult(
                new DetectedActivity(DetectedActivity.IN_VEHICLE, 90), System.currentTimeMillis(), SystemClock.elapsedRealtime()));

        Intent detection = awaitStartedService();
        assertEquals(DriveDetectionService.class.getName(), detection.getComponent().getClassName());
        Robolectric.buildService(DriveDetectionService.class, detection).create();

        // 30 mph is above the 20 mph a trip needs to begin
        sensors.push(EngineTestSupport.fix(System.currentTimeMillis() - 1000, 37.0, -122.0, 13.4f));

        Intent trip = awaitStartedService();
        assertEquals(DrivingEngineService.class.getName(), trip.getComponent().getClassName());
    }

    @Test
    public void aDetectionServiceStartedWithoutTheEngineStillGoesForeground() throws Exception {
        // Android requires startForeground from a service begun with startForegroundService, even one that stops at once
        java.lang.reflect.Field appContext = DrivingEngineManager.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(null, null);
        DriveDetectionService service = Robolectric.buildService(DriveDetectionService.class).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    private Intent awaitStartedService() throws InterruptedException {
        Intent[] started = new Intent[1];
        EngineTestSupport.await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertNotNull(started[0]);
        return started[0];
    }
}
