/*
 * Process-wide dispatcher that passes incoming data to registered listeners: LocationPoint values
 * go to the location listeners and SensorSample values go to the accelerometer listeners. Each
 * list is guarded by synchronizing on the list itself, and dispatch calls the listeners in
 * registration order while holding that lock. A slow listener therefore delays registration and
 * further notifications on the same list.
 */
package com.selrator.kernel.core.receiver;

import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.kernel.core.model.SensorSample;

import java.util.ArrayList;
import java.util.List;

public class DataReceiver {

    private static DataReceiver instance;
    private final List<Listener<LocationPoint>> locationListeners;
    private final List<Listener<SensorSample>> accelerometerListeners;
    private final List<Listener<SensorSample>> secondaryAccelerometerListeners;

    private DataReceiver() {
        CoreLogger.logEntry(true, "DR", "Constructor", "Creating new DataReceiver instance.");
        locationListeners = new ArrayList<>();
        accelerometerListeners = new ArrayList<>();
        secondaryAccelerometerListeners = new ArrayList<>();
    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check keeps two racing first callers from each building one.
     */
    public static DataReceiver getInstance() {
        if (instance == null) {
            synchronized (DataReceiver.class) {
                if (instance == null) {
                    instance = new DataReceiver();
                }
            }
        }
        return instance;
    }

    /**
     * SensorSample values go to the accelerometer listeners. The loop rereads size on each pass,
     * so a listener added during onUpdate on the same thread, where the lock is reentrant, is
     * called in that same pass.
     */
    public void notifyLocation(SensorSample location) {
        synchronized (accelerometerListeners) {
            for (int index = 0; index < accelerometerListeners.size(); index++) {
                accelerometerListeners.get(index).onUpdate(location);
            }
        }
    }

    public void notifyLocation(LocationPoint location) {
        synchronized (locationListeners) {
            for (int index = 0; index < locationListeners.size(); index++) {
                locationListeners.get(index).onUpdate(location);
            }
        }
    }

    public void registerForLocationUpdates(Listener<LocationPoint> listener) {
        synchronized (locationListeners) {
            // ArrayList accepts duplicates, so registering one listener twice delivers each update
            // to it twice, and a single unregister removes only the first copy.
            locationListeners.add(listener);
        }
        CoreLogger.logEntry(true, "DR", "registerForLocationUpdates", "Listener size : " + locationListeners.size());
    }

    public void unRegisterFromLocationUpdates(Listener<LocationPoint> listener) {
        synchronized (locationListeners) {
            locationListeners.remove(listener);
        }
        CoreLogger.logEntry(true, "DR", "unRegisterFromLocationUpdates", "Listener size : " + locationListeners.size());
    }

    public void registerForAccelerometerUpdates(Listener<SensorSample> accelerometerListener) {
        synchronized (accelerometerListeners) {
            accelerometerListeners.add(accelerometerListener);
        }
        CoreLogger.logEntry(true, "DR", "registerForAccelerometerUpdates", "Listener size : " + accelerometerListeners.size());
    }

    public void unregisterFromAccelerometerUpdates(Listener<SensorSample> accelerometerListener) {
        synchronized (accelerometerListeners) {
            accelerometerListeners.remove(accelerometerListener);
        }
        CoreLogger.logEntry(true, "DR", "unregisterFromAccelerometerUpdates", "Listener size :" + accelerometerListeners.size());
    }

    public interface Listener<T> {
        void onUpdate(T data);
    }
}
