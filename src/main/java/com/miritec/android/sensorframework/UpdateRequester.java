package com.miritec.android.sensorframework;

import java.util.Map;

/**
 * Asks the system for a sensor's updates, delivered through the given callback.
 *
 * @param <T> the callback type (a PendingIntent, a SensorEventListener...).
 */
public interface UpdateRequester<T> {
    boolean hasPermission();

    boolean isAvailable();

    void requestUpdates(T callback, Map<String, Object> params);

    void removeUpdates(T callback);
}
