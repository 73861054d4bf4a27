/*
 * Drives one three-axis device sensor for several sampling components. Starting a component
 * creates a listener for it, stores the listener by component id, and asks the update requester
 * for updates at the component's sampling period. Stopping removes that listener and cancels its
 * updates. Each event is converted by the subclass's toEventData and passed on only while the
 * component is active. A new sampling period on an active component restarts its sensor.
 */
package com.miritec.android.sensorframework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.miritec.android.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A sensor of the device's SensorManager that measures along three axes. Each running component
 * has its own SensorEventListener, registered at the component's sampling period.
 */
public abstract class MultiAxisSensor<S extends SamplingSensorComponent<E>, E extends MultiAxisSensorEventData>
        extends SensorController<S, E, SensorEventListener> {

    private static final String TAG = "MultiAxisSensor";

    /**
     * Holds one listener per component id. Being a ConcurrentHashMap, it takes puts and removes
     * from different threads without extra locking.
     */
    private final Map<Integer, SensorEventListener> listeners = new ConcurrentHashMap<>();

    protected MultiAxisSensor(SensorComponentManager manager, UpdateRequester<SensorEventListener> updateRequester,
                              Class<S> sensorClass) {
        super(manager, updateRequester, sensorClass);
    }

    /**
     * Wraps one SensorEvent in this sensor's event data.
     */
    protected abstract MultiAxisSensorEventData toEventData(SensorEvent event);

    @Override
    protected boolean startSensor(final S component) {
        UpdateRequester<SensorEventListener> requester = getUpdateRequester();
        // Without a requester the sensor cannot start, and false is returned before any listener
        // is stored.
        if (requester == null) {
            return false;
        }
        SensorEventListener listener = new SensorEventListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSensorChanged(SensorEvent event) {
                // Events that arrive once the component is inactive are ignored. An exception in
                // conversion or dispatch is logged so it does not leave the sensor callback.
                if (component.isActive()) {
                    try {
                        // toEventData returns the base event type and the cast to E is unchecked,
                        // so a subclass must return the data type its components expect.
                        component.dispatchData((E) toEventData(event));
                    } catch (Exception e) {
                        Logger.logError(TAG, e);
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        Map<String, Object> params = new HashMap<>(1);
        params.put(SamplingSensorComponent.PROP_SAMPLING_PERIOD_US, component.getSamplingPeriodUs());
        // The listener is stored under the component id before updates are requested, so
        // stopSensor can find and cancel it later.
        listeners.put(component.getComponentId(), listener);
        requester.requestUpdates(listener, params);
        return true;
    }

    @Override
    protected boolean stopSensor(S component) {
        SensorEventListener listener = listeners.remove(component.getComponentId());
        UpdateRequester<SensorEventListener> requester = getUpdateRequester();
        // Returns false when the component was never started or no requester is available. In
        // either case the component's listener has already been taken out of the map.
        if (listener != null && requester != null) {
            requester.removeUpdates(listener);
            return true;
        }
        return false;
    }

    @Override
    protected void onPropertyChanged(S component, String propertyName, Object propertyValue) {
        if (component.isActive() && SamplingSensorComponent.PROP_SAMPLING_PERIOD_US.equals(propertyName)) {
            // Only a sampling-period change on an active component restarts it, so the new period
            // takes effect. Other properties, and inactive components, leave the running listener
            // as it is.
            restartSensor(component);
        }
    }
}
