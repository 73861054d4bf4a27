package com.selrator.coreEngine.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.selrator.EngineTestSupport;
import com.selrator.coreEngine.model2.TripSummary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 62: the engine service records a trip from the fixes the device reports and hands the
 * finished trip to the host app.
 */
@RunWith(RobolectricTestRunner.class)
public class TripRecordingTest {
    private Application app;
    private final EngineTestSupport.DeviceSensors sensors = new EngineTestSupport.DeviceSensors();
    private final EngineTestSupport.HostListener host = new EngineTestSupport.HostListener();

    @Before
    public void setUp() throws Exception {
        app = EngineTestSupport.freshEngine();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        DrivingEngineManager manager = DrivingEngineManager.getInstance();
        manager.setSensorProvider(sensors);
        manager.setEventListener(host);
        manager.registerEventCapture(4095);
    }

    @Test
    public void recordsFixesIntoATripAndReportsItWhenStopped() {
        ServiceController<DrivingEngineService> service = Robolectric.buildService(DrivingEngineService.class).create();
        assertTrue(TripRecorder.isTripInProgress());

        // Five minutes north at 30 mph (13.4 m/s), one fix a second: about 2.5 miles.
        long start = System.currentTimeMillis() - 400_000L;
        double lat = 37.0;
        for (int i = 0; i <= 300; i++) {
            sensors.push(EngineTestSupport.fix(start + i * 1000L, lat, -122.0, 13.4f));
            lat += 13.4 / 111_320.0;
        }
        ShadowLooper.idleMainLooper();
        assertEquals(1, host.started.size());

        DrivingEngineManager.getInstance().stopTripRecording();
        ShadowLooper.idleMainLooper();

        System.out.println("DBG finalized=" + host.finalized.size() + " ended=" + host.ended.size() + " stopped=" + host.engineStopped + " errors=" + host.errors.size()); for (com.selrator.coreEngine.model2.TripSummary t : host.finalized) System.out.println("DBG fin " + com.selrator.coreEngine.support.JsonUtils.toJson(t)); for (com.selrator.coreEngine.model2.ErrorInfo e : host.errors) System.out.println("DBG err " + e.getErrorCode() + " " + e.getCategory());
        assertFalse(TripRecorder.isTripInProgress());
        assertEquals(1, host.engineStopped);
        assertEquals(1, host.ended.size());
        TripSummary trip = host.ended.get(0);
        assertEquals(host.started.get(0).getTripId(), trip.getTripId());
        assertEquals(2.5, trip.getDistance(), 0.2);
        assertEquals(300, trip.getDuration(), 2);
        assertEquals(30, trip.getAverageSpeed(), 1);
        assertEquals(12, trip.getTripTerminateReason());
        service.destroy();
    }
}
