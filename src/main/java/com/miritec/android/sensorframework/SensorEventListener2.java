package com.miritec.android.sensorframework;

/**
 * Receives the events a sensor delivers to one {@link SensorSettings}.
 */
public interface SensorEventListener2<T extends SensorEventData> {
    void onEvent(T data);
}
