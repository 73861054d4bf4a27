/*
 * Provides a lazily created shared provider whose manager drives six built-in sensor controllers.
 * createManager builds one SensorComponentManager with an event logger and gives it to every
 * controller. It collects the controllers in a concurrent queue and wraps that queue in a
 * SensorManager2, which indexes them by sensor class.
 */
package com.miritec.android.sensorframework.sensor_provider;

import android.content.Context;

import com.miritec.android.sensorframework.SensorComponentManager;
import com.miritec.android.sensorframework.SensorController;
import com.miritec.android.sensorframework.accelerometer.AccelerometerSensor;
import com.miritec.android.sensorframework.activity.ActivitySensor;
import com.miritec.android.sensorframework.activity_transition.ActivityTransitionSensor;
import com.miritec.android.sensorframework.fused.FusedLocationSensor;
import com.miritec.android.sensorframework.gravity.GravitySensor;
import com.miritec.android.sensorframework.location.LocationSensor;
import com.miritec.android.sensorframework.logging.SensorEventLoggerImpl;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Provider that give access to controllers of default sensors
 * and provide reactive access to its data
 */

public class DefaultSensorProvider extends BaseSensorProvider {

    /**
     * Volatile so the double-checked lock in getInstance does not hand another thread a partly
     * built provider.
     */
    private static volatile DefaultSensorProvider instance = null;

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static DefaultSensorProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (DefaultSensorProvider.class) {
                if (instance == null) {
                    instance = new DefaultSensorProvider(context);
                }
            }
        }
        return instance;
    }

    /**
     * Public, so callers can still build providers separate from the shared instance, each with
     * its own controllers.
     */
    public DefaultSensorProvider(Context context) {
        super(context);
    }


    @Override
    protected SensorManager2 createManager(Context context) {
        ConcurrentLinkedQueue<SensorController> controllers = new ConcurrentLinkedQueue<>();


        // One component manager shared by all six controllers below.
        SensorComponentManager componentManager = new SensorComponentManager(context,
                new SensorEventLoggerImpl());


        // Add default sensors
        controllers.add(new AccelerometerSensor(context, componentManager));
        controllers.add(new LocationSensor(context, componentManager));
        controllers.add(new FusedLocationSensor(context, componentManager));
        controllers.add(new ActivitySensor(context, componentManager));
        controllers.add(new GravitySensor(context, componentManager));
        controllers.add(new ActivityTransitionSensor(context, componentManager));

        return new SensorManager2(controllers);
    }

}
