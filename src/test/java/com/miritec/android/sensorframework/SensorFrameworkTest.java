/*
 * Three Robolectric tests drive the sensor framework through its request pipeline. Each one
 * creates a PublishSubject of requests and registers it with a DefaultSensorProvider's
 * SensorManager2. It then pushes one request whose callback subscribes to the stream it is handed,
 * drives the shadowed system service, and checks what reaches the subscriber. The accelerometer
 * and GPS tests then dispose the subscription and check that the system-side registration is gone.
 * The gravity test registers no sensor, so it exercises the error path. All three share the
 * Robolectric application and the SensorManager and LocationManager shadows reached through it.
 */
package com.miritec.android.sensorframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.miritec.android.sensorframework.accelerometer.AccelerometerEventData;
import com.miritec.android.sensorframework.location.LocationEventData;
import com.miritec.android.sensorframework.sensor_provider.DefaultSensorProvider;
import com.miritec.android.sensorframework.sensor_provider.SensorManager2;
import com.miritec.android.sensorframework.sensor_provider.requests.AccelerometerRequest;
import com.miritec.android.sensorframework.sensor_provider.requests.GravityRequest;
import com.miritec.android.sensorframework.sensor_provider.requests.LocationRequest2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

/**
 * Job 73: the sensor framework, started as the location sampler starts it (a request registered
 * with the default provider's manager), delivers a sensor's events to the subscriber and stops;
 * then its rules: a GPS fix comes back through the manifest receiver to the component that asked
 * for it, and a sensor the device lacks gives the stream an error.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorFrameworkTest {
    /**
     * The framework's manager reads the same system services through this application, so sensors
     * added to the shadow manager are the ones the framework finds.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void accelerometerRequestDeliversEventsUntilDisposed() {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // The shadow manager starts with no sensors. The accelerometer is added before the request
        // is pushed so the framework can find it when the request arrives.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);

        List<AccelerometerEventData> received = new ArrayList<>();
        // A one-slot array, because the lambda can only capture effectively final locals; the
        // callback stores its Disposable here so the test can dispose it later.
        Disposable[] subscription = new Disposable[1];
        PublishSubject<AccelerometerRequest> requests = PublishSubject.create();
        // Registration must come before onNext. A PublishSubject drops items emitted while it has
        // no subscriber, so a request pushed earlier would be lost.
        DefaultSensorProvider.getInstance(app).getManager().register(requests);
        requests.onNext(new AccelerometerRequest(SensorManager.SENSOR_DELAY_GAME, this,
                stream -> subscription[0] = stream.subscribe(received::add)));
        // One listener right after onNext shows the request registered with the system manager as
        // soon as it arrived, before any event was sent.
        assertEquals(1, sensors.getListeners().size());

        // The shadow sends this event (timestamp 5, values {1, 2, 9.8}) to every registered
        // listener, and the framework turns it into exactly one AccelerometerEventData.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(5L).setValues(new float[]{1f, 2f, 9.8f}).build());
        assertEquals(1, received.size());
        assertArrayEquals(new float[]{1f, 2f, 9.8f}, received.get(0).getSensorEvent().values, 0f);

        // Disposing the stream is what unregisters the framework's listener, so the shadow manager
        // is left with none.
        subscription[0].dispose();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void gpsFixesReachTheRequestingComponentThroughTheManifestReceiverUntilDisposed() {
        ShadowProcess.setPid(4242); // the intents carry the pid, which a device never gives as 0
        // Fine location permission is granted before the request is pushed, so the update
        // registration it triggers is allowed.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        List<LocationEventData> received = new ArrayList<>();
        Disposable[] subscription = new Disposable[1];
        PublishSubject<LocationRequest2> requests = PublishSubject.create();
        new DefaultSensorProvider(app).getManager().register(requests);
        requests.onNext(new LocationRequest2(this, 0f, 1000L, LocationManager.GPS_PROVIDER,
                stream -> subscription[0] = stream.subscribe(received::add)));

        // The simulated fix reaches the framework through a broadcast that runs on the main
        // looper; idling it delivers the fix before the count is checked.
        locations.simulateLocation(fix(37.77));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals(37.77, received.get(0).getLocation().getLatitude(), 1e-9);

        subscription[0].dispose();
        // After dispose, no pending intent is left registered for GPS updates.
        assertTrue(locations.getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).isEmpty());
        // A second fix at 40.71 sent after disposing must not arrive, so the count stays at 1.
        locations.simulateLocation(fix(40.71));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }

    @Test
    public void aMissingSensorGivesAnErrorAndStartsNothing() {
        Throwable[] error = new Throwable[1];
        // No gravity sensor is added to the shadow manager in this test, so the request below
        // cannot find one.
        SensorManager2 manager = new DefaultSensorProvider(app).getManager();
        PublishSubject<GravityRequest> requests = PublishSubject.create();
        manager.register(requests);
        requests.onNext(new GravityRequest(SensorManager.SENSOR_DELAY_UI, this,
                stream -> stream.subscribe(data -> { }, e -> error[0] = e)));

        // The error is checked right after onNext without idling any looper, so it reaches the
        // subscriber synchronously while the request is handled.
        assertEquals("Sensor not available", error[0].getMessage());
        assertTrue(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }

    /**
     * Only the latitude differs between fixes, which is what lets the assertions tell the first
     * fix from the second; the time is set to now.
     */
    private static Location fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-100.0);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
