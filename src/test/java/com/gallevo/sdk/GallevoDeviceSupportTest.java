/*
 * Checks the device-support queries against Robolectric's sensor shadow, and what the debug report
 * and the stored settings do around teardown. Neither test reads started services, so there is no
 * Before hook; the After hook tears the static SDK down so no state carries over between tests.
 */
package com.gallevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;

/**
 * Job 71: device support query, debug upload and wiping the SDK's data.
 */
@RunWith(RobolectricTestRunner.class)
public class GallevoDeviceSupportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Gallevo.teardown(null);
    }

    @Test
    public void accidentDetectionNeedsAccelerometerAndGyroscope() {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // With only an accelerometer, accident detection and collision are reported unsupported
        // while hard braking is supported; adding the gyroscope turns the first two on, so support
        // is read from the sensors present at each call.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        assertFalse(Gallevo.isAccidentDetectionSupported(app));
        assertFalse(Gallevo.getEventSupportForDevice(app).get(GallevoEventType.COLLISION));
        assertTrue(Gallevo.getEventSupportForDevice(app).get(GallevoEventType.HARD_BRAKE));

        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        assertTrue(Gallevo.isAccidentDetectionSupported(app));
        assertTrue(Gallevo.getEventSupportForDevice(app).get(GallevoEventType.COLLISION));
    }

    @Test
    public void debugReportIsKeptUntilWipeOutAfterTeardown() {
        assertEquals(GallevoErrorCode.SDK_NOT_SETUP,
                Gallevo.uploadAllDebugDataAndLogs().getErrorCode());

        Gallevo.setup(app, new GallevoConfiguration("sdk-key", "driver-1"), null, null);
        // The debug report is checked right after the call returns, without the polling the
        // feedback test needs.
        assertTrue(Gallevo.uploadAllDebugDataAndLogs().isSuccess());
        File uploads = new File(app.getFilesDir(), "gallevo/upload");
        assertEquals(1, uploads.listFiles((dir, name) -> name.startsWith("debug_report")).length);

        // wipeOut is refused while the SDK is set up and leaves the upload folder in place; only
        // after teardown does it delete the folder and the configuration kept under
        // gallevo_configuration.
        assertEquals(GallevoErrorCode.GALLEVO_SDK_NOT_TORN_DOWN,
                Gallevo.wipeOut(app).getErrorCode());
        assertTrue(uploads.isDirectory());

        Gallevo.teardown(null);
        assertTrue(Gallevo.wipeOut(app).isSuccess());
        assertFalse(uploads.exists());
        assertNull(app.getSharedPreferences("gallevo_sdk_settings", Context.MODE_PRIVATE)
                .getString("gallevo_configuration", null));
    }
}
