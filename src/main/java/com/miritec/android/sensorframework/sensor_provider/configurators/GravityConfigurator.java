package com.miritec.android.sensorframework.sensor_provider.configurators;

import com.miritec.android.sensorframework.gravity.GravityConfig;

import io.reactivex.c.g;

/**
 * Class that applies desired configurations to {@link GravityConfig}
 */

public class GravityConfigurator implements g<GravityConfig> {

    private final int delay;

    /**
     * delay is stored and applied unchanged.
     */
    public GravityConfigurator(int delay) {
        this.delay = delay;
    }

    @Override
    public final void accept(GravityConfig config) {
        config.setRate(delay);
    }

}
