package com.miritec.android.sensorframework.gravity;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.miritec.android.sensorframework.MultiAxisSensor;
import com.miritec.android.sensorframework.MultiAxisSensorEventData;
import com.miritec.android.sensorframework.SensorComponentManager;
import com.miritec.android.sensorframework.SensorSettings;
import com.miritec.android.sensorframework.UpdateRequester;

/**
 * The Sensor for the Gravity sensor data on the device.
 *
 * @see MultiAxisSensor
 */
public class GravitySensor extends MultiAxisSensor {

    /**
     * The default constructor for a GravitySensor.
     *
     * @param context       an instance of the caller's Context
     * @param componentManager the manager of sensor component lifecycles.
     */
    public GravitySensor(Context context, SensorComponentManager componentManager) {
        this(componentManager, new GravityListenerProvider(context));
    }

    /**
     * @param componentManager the manager of sensor component lifecycles.
     * @param listenerProvider the data provider for this sensor.
     */
    public GravitySensor(SensorComponentManager componentManager,
                         UpdateRequester<SensorEventListener> listenerProvider) {
        super(componentManager, listenerProvider, GravityConfig.class);
    }

    @Override
    protected MultiAxisSensorEventData toEventData(SensorEvent eventData) {
        return createGravityEventData(eventData);
    }

    protected GravityEventData createGravityEventData(SensorEvent eventData) {
        return new GravityEventData(eventData);
    }

    @Override
    protected SensorSettings newSettings() {
        return newConfig();
    }

    protected GravityConfig newConfig() {
        return new GravityConfig(this);
    }
}
