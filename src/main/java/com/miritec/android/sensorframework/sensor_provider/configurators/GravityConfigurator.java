/*
 * Applies the stored delay to a GravityConfig through setRate when accepted.
 */
package com.miritec.android.sensorframework.sensor_provider.configurators;

import com.miritec.android.sensorframework.gravity.GravityConfig;

import io.reactivex.functions.Consumer;

/**
 * Class that applies desired configurations to {@link GravityConfig}
 */

public class GravityConfigurator implements Consumer<GravityConfig> {

    private final int delay;

    public GravityConfigurator(int delay) {
        this.delay = delay;
    }

    @Override
    public final void accept(GravityConfig config) {
        // A final accept fixes this behaviour for subclasses; the value passes through unchanged.
        config.setRate(delay);
    }

}
