/*
 * Records a simulated drive through the engine and checks the trip the host listener receives.
 * After a fresh engine is resumed, startDrive begins a trip with one fix. Pushed fixes then extend
 * the trip. Idling the main looper delivers the engine's callbacks to the host listener before
 * they are counted. stopTripRecording ends the trip, and the finished TripSummary is checked for
 * id, distance, duration, speed and points. A second test checks that a system time change
 * broadcast right after the first fix does not end the trip.
 */
package com.selrator.coreEngine.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.selrator.EngineTestSupport;
import com.selrator.coreEngine.model2.TripSummary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 62: once a drive is detected, the engine service records the fixes into a trip and hands
 * the finished trip to the host app.
 */
@RunWith(RobolectricTestRunner.class)
public class TripRecordingTest {
    private Application app;
    private final EngineTestSupport.DeviceSensors sensors = new EngineTestSupport.DeviceSensors();
    private final EngineTestSupport.HostListener host = new EngineTestSupport.HostListener();

    @Before
    public void setUp() throws Exception {
        app = EngineTestSupport.freshEngine();
        EngineTestSupport.resumeEngine(app, sensors, host);
    }

    @Test
    public void recordsTheDriveIntoATripAndReportsItWhenStopped() throws Exception {
        // The start lies 400 s in the past, so the last of the 300 one-second fixes is stamped 100
        // s before now and no fix is in the future.
        long start = System.currentTimeMillis() - 400_000L;
        EngineTestSupport.startDrive(app, sensors, EngineTestSupport.fix(start, 37.0, -122.0, 13.4f));
        assertTrue(TripRecorder.isTripInProgress());

        // Five minutes north at 30 mph (13.4 m/s), one fix a second: about 2.5 miles.
        double lat = 37.0;
        for (int i = 1; i <= 300; i++) {
            // One degree of latitude is about 111,320 m, so each step moves the point 13.4 m
            // north, matching the 13.4 m/s each fix reports. 300 steps give 4,020 m, about 2.5
            // miles.
            lat += 13.4 / 111_320.0;
            sensors.push(EngineTestSupport.fix(start + i * 1000L, lat, -122.0, 13.4f));
        }
        // Runs the tasks queued on the main looper so that the trip-start callback has reached the
        // host listener before host.started is counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, host.started.size());

        DrivingEngineManager.getInstance().stopTripRecording();
        ShadowLooper.idleMainLooper();

        assertFalse(TripRecorder.isTripInProgress());
        assertEquals(1, host.engineStopped);
        assertEquals(1, host.ended.size());
        TripSummary trip = host.ended.get(0);
        assertEquals(host.started.get(0).getTripId(), trip.getTripId());
        // 2.5 miles over 300 s is 30 mph, which is why the distance, duration and average-speed
        // checks agree, each within its own tolerance.
        assertEquals(2.5, trip.getDistance(), 0.2);
        assertEquals(300, trip.getDuration(), 2);
        assertEquals(30, trip.getAverageSpeed(), 1);
        assertEquals(300, trip.getGeoPoints().size());
        // the smoothed route the host draws keeps every fix, the last one included
        assertEquals(300, DrivingEngineManager.getInstance().getFilteredTrips(trip).size());
    }

    @Test
    public void aClockChangeBeforeTheSecondFixLeavesTheTripRecording() throws Exception {
        // The drive starts at the current time, and no second fix is pushed before the
        // clock-change broadcast.
        EngineTestSupport.startDrive(app, sensors, EngineTestSupport.fix(System.currentTimeMillis(), 37.0, -122.0, 13.4f));
        assertTrue(TripRecorder.isTripInProgress());

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // Delivers the ACTION_TIME_CHANGED broadcast to its receivers before the trip state is
        // checked.
        ShadowLooper.idleMainLooper();

        assertTrue(TripRecorder.isTripInProgress());
        assertEquals(0, host.ended.size());
    }
}
