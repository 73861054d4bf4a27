package com.selrator.coreEngine.collision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.Sensor;
import android.location.Location;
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
 * collision, with its sensor data sent to the host's data receiver, unless the ski filter finds
 * the trip a ski run.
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
        // a level straight road: the ski filter (on by default) lets the collision through
        crash(false);

        EngineTestSupport.await(() -> !host.events.isEmpty());
        assertEquals(1, host.events.size());
        assertEquals(201, host.events.get(0).getType());
        EngineTestSupport.await(() -> !exchanged.isEmpty());
        assertTrue(exchanged.get(0).getJSONObject("eventSummary").getJSONArray("rawAccelData").length() > 0);
    }

    @Test
    public void collisionOnASkiRunIsDroppedWhileTheSkiFilterIsOn() throws Exception {
        CollisionManager collisions = CollisionManager.getInstance();
        crash(true);
        EngineTestSupport.await(collisions::isCollisionInProgress);
        assertTrue(collisions.isCollisionInProgress());
        EngineTestSupport.await(() -> !collisions.isCollisionInProgress());

        // with ifSki off, the next collision on the same run is reported
        CollisionConfigurationManager.getCollisionConfiguration(app).setIfSki(0);
        Thread.sleep(4600);
        assertTrue(host.events.isEmpty() && exchanged.isEmpty());
        stop(System.currentTimeMillis());
        EngineTestSupport.await(() -> !host.events.isEmpty());
        assertEquals(201, host.events.get(0).getType());
    }

    /**
     * A drive of 55 fixes a second apart, on a ski run (18 mph, turning 150 degrees at each fix,
     * 2 m lower each) or on a level straight road at 40 mph (17.9 m/s); then, over four seconds
     * later, a stop from 40 mph within two seconds and a 5 g spike.
     */
    private void crash(boolean ski) throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 55; i++) {
            Location fix = EngineTestSupport.fix(now - 60000 + i * 1000L, 37.0 + i * 0.0001, -122.0, ski && i > 0 ? 8f : 17.9f);
            if (ski) {
                fix.setBearing(i % 2 * 150f);
                fix.setAltitude(120 - 2 * i);
            }
            if (i == 0) {
                EngineTestSupport.startDrive(app, sensors, fix);
                accelerate(1f, 1);
            } else {
                sensors.push(fix);
            }
        }
        Thread.sleep(4600);
        stop(now);
    }

    private void stop(long now) {
        float[] speeds = {17.9f, 4.5f, 0f};
        for (int i = 0; i < 3; i++) {
            sensors.push(EngineTestSupport.fix(now - 2000 + i * 1000L, 37.0055 + i * 0.00005, -122.0, speeds[i]));
        }
        accelerate(5f, 10);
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
