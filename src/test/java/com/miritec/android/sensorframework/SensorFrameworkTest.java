package com.miritec.android.sensorframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.miritec.android.sensorframework.accelerometer.AccelerometerEventData;
import com.miritec.android.sensorframework.sensor_provider.DefaultSensorProvider;
import com.miritec.android.sensorframework.sensor_provider.requests.AccelerometerRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

/**
 * Job 73: the sensor framework, started as the location sampler starts it (a request registered
 * with the default provider's manager), delivers a sensor's events to the subscriber and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorFrameworkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void accelerometerRequestDeliversEventsUntilDisposed() {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);

        List<AccelerometerEventData> received = new ArrayList<>();
        Disposable[] subscription = new Disposable[1];
        PublishSubject<AccelerometerRequest> requests = PublishSubject.create();
        DefaultSensorProvider.getInstance(app).getManager().register(requests);
        requests.onNext(new AccelerometerRequest(SensorManager.SENSOR_DELAY_GAME, this,
                stream -> subscription[0] = stream.subscribe(received::add)));
        assertEquals(1, sensors.getListeners().size());

        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(5L).setValues(new float[]{1f, 2f, 9.8f}).build());
        assertEquals(1, received.size());
        assertArrayEquals(new float[]{1f, 2f, 9.8f}, received.get(0).getSensorEvent().values, 0f);

        subscription[0].dispose();
        assertTrue(sensors.getListeners().isEmpty());
    }
}
