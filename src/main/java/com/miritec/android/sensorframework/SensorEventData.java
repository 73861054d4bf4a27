package com.miritec.android.sensorframework;

import android.os.Parcelable;

/**
 * Data of one sensor event, as a sensor hands it to the listeners of its settings.
 *
 * @param <T> the type of the raw data the sensor produced.
 */
public abstract class SensorEventData<T> implements Parcelable {
    private final T data;

    protected SensorEventData(T data) {
        this(data, true);
    }

    /**
     * @param update false when the subclass fills its fields itself (from a Parcel).
     */
    protected SensorEventData(T data, boolean update) {
        this.data = data;
        if (update) {
            updateFrom(data);
        }
    }

    public T getData() {
        return data;
    }

    /**
     * Copies the interesting values of the raw data into the subclass's fields.
     */
    protected abstract void updateFrom(T data);
}
