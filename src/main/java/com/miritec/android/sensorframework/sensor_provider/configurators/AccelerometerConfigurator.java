/*
 * Sets an accelerometer sink's rate to the value given at construction.
 */
package com.miritec.android.sensorframework.sensor_provider.configurators;

import com.miritec.android.sensorframework.accelerometer.AccelerometerEventSink;

import io.reactivex.functions.Consumer;

/**
 * Class that applies desired configurations to AccelerometerEventSink
 */

public class AccelerometerConfigurator implements Consumer<AccelerometerEventSink> {

    private final int rate;

    public AccelerometerConfigurator(int rate) {
        this.rate = rate;
    }

    @Override
    public final void accept(AccelerometerEventSink settings) {
        // Passed through unchanged; accept is final, so subclasses cannot alter how the rate is
        // applied.
        settings.setRate(rate);
    }

}
