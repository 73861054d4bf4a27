package com.miritec.android.sensorframework;

import android.hardware.SensorManager;

/**
 * Settings of a sampled hardware sensor: its sampling period, in microseconds or as one of the
 * SensorManager.SENSOR_DELAY_* values.
 */
public abstract class SamplingSensorComponent<T extends MultiAxisSensorEventData> extends SensorSettings<T> {
    public static final String PROP_SAMPLING_PERIOD_US = "samplingPeriodUs";

    private int samplingPeriodUs = SensorManager.SENSOR_DELAY_NORMAL;

    protected SamplingSensorComponent(SensorHost<? extends SensorSettings<T>> host) {
        super(host);
    }

    public int getSamplingPeriodUs() {
        return samplingPeriodUs;
    }

    public SamplingSensorComponent<T> setRate(int samplingPeriodUs) {
        if (updateProperty(PROP_SAMPLING_PERIOD_US, samplingPeriodUs, this.samplingPeriodUs)) {
            this.samplingPeriodUs = samplingPeriodUs;
        }
        return this;
    }
}
