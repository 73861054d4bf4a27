/*
 * Abstract provider that builds its SensorManager2 once, in the constructor, by calling the
 * subclass hook createManager.
 */
package com.miritec.android.sensorframework.sensor_provider;

import android.content.Context;

/**
 * Base class for sensor providers.
 */

public abstract class BaseSensorProvider {

    private final SensorManager2 manager;

    public BaseSensorProvider(Context context) {
        this.manager = createManager(context);
    }

    public SensorManager2 getManager() {
        return manager;
    }

    /**
     * Runs during the superclass constructor, before any subclass fields are initialised.
     */
    protected abstract SensorManager2 createManager(Context context);

}
