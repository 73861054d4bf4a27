/*
 * Shared base that stores the context and the package-visible sensor provider used by the
 * accelerometer and gravity managers.
 */
package com.selrator.coreEngine.sensors;

import android.content.Context;

import com.selrator.sensors.listener.SensorTransitionSource;

public abstract class BaseSensorManager<T> {
    protected Context context;
    SensorTransitionSource provider;

    protected BaseSensorManager(Context context, SensorTransitionSource source){
        this.context = context;
        this.provider = source;
    }
}
