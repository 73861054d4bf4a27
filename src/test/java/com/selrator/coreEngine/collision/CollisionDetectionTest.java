package com.selrator.coreEngine.collision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.Sensor;
import android.os.SystemClock;

import com.selrator.EngineTestSupport;
import com.selrator.coreEngine.InternalConfiguration.CollisionConfiguration;
import com.selrator.coreEngine.InternalConfiguration.CollisionConfigurationManager;
import com.selrator.coreEngine.InternalConfiguration.ConfigurationData;
import com.selrator.coreEngine.InternalConfiguration.InternalConfigurationManager;
import com.selrator.coreEngine.driving.DrivingDataListener;
import com.selrator.coreEngine.driving.DrivingEngineManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 63: during a trip, an acceleration spike followed by a sharp speed drop is reported as a
 * collision, with its sensor data sent to the host's data receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class CollisionDetectionTest {
    private Application app;
    private final EngineTestSupport.DeviceSensors sensors = new EngineTestSupport.DeviceSensors();
    private final EngineTestSupport.HostListener host = new EngineTestSupport.HostListener();
    private final List<JSONObject> exchanged = new ArrayList<>();
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private long sensorNanos = SystemClock.elapsedRealtimeNanos();

    @Before
    public void setUp() throws Exception {
        app = EngineTestSupport.freshEngine();
        ConfigurationData internal = new ConfigurationData();
        internal.setCollisionDetectionEnabled(true);
        internal.setDataExchangeEnabled(true);
        InternalConfigurationManager.setInternalConfiguration(app, internal);
        CollisionConfiguration collision = new CollisionConfiguration();
        collision.setDelayAfterMemsEvent(0.5f);
        collision.setT2(1);
        CollisionConfigurationManager.setCollisionConfiguration(app, collision);
        DrivingEngineManager manager = EngineTestSupport.resumeEngine(app, sensors, host);
        manager.setDataExchangeReceiver(new DrivingDataListener() {
            @Override
            public void onDrivingData(JSONObject payload, String tripId, int dataType, float confidence) {
                synchronized (exchanged) {
                    exchanged.add(payload);
                }
            }
        });
    }

    @Test
    public void spikeWithSpeedDropIsReportedAsACollision() throws Exception {
        long now = System.currentTimeMillis();
        EngineTestSupport.startDrive(app, sensors, EngineTestSupport.fix(now - 9000, 37.0, -122.0, 17.9f));
        accelerate(1f, 1);
        // cruising at 40 mph (17.9 m/s)...
        for (int i = 1; i <= 3; i++) {
            sensors.push(EngineTestSupport.fix(now - 9000 + i * 1000L, 37.0 + i * 0.00016, -122.0, 17.9f));
        }
        // ...then, over four seconds later, a stop from 40 mph within two seconds and a 5 g spike
        Thread.sleep(4600);
        sensors.push(EngineTestSupport.fix(now - 2000, 37.0008, -122.0, 17.9f));
        sensors.push(EngineTestSupport.fix(now - 1000, 37.0009, -122.0, 4.5f));
        sensors.push(EngineTestSupport.fix(now, 37.00092, -122.0, 0f));
        accelerate(5f, 10);

        EngineTestSupport.await(() -> !host.events.isEmpty());
        assertEquals(1, host.events.size());
        assertEquals(201, host.events.get(0).getType());
        EngineTestSupport.await(() -> !exchanged.isEmpty());
        assertTrue(exchanged.get(0).getJSONObject("eventSummary").getJSONArray("rawAccelData").length() > 0);
    }

    /**
     * Accelerometer readings 50 ms apart, straight down at the given number of g.
     */
    private void accelerate(float g, int samples) {
        for (int i = 0; i < samples; i++) {
            sensorNanos += 50_000_000L;
            sensors.accelerometerListener.onResult(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(sensorNanos).setValues(new float[]{0f, 0f, g * 9.80665f}).build());
        }
    }
}
