/*
 * Immutable description of one sensor stream: which settings class to look up, how to configure
 * it, who owns the subscription, and where to deliver the resulting Observable.
 */
package com.miritec.android.sensorframework.sensor_provider;

import com.miritec.android.sensorframework.SensorEventData;
import com.miritec.android.sensorframework.SensorSettings;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * Class that describes how the rx.Observable can be created as source of sensor events
 */

public abstract class SensorRequest<T extends SensorSettings<V>, V extends SensorEventData> {

    /**
     * Receives the stream Observable itself, not single events; data flows only once something
     * subscribes to it.
     */
    final Consumer<Observable<V>> dataSource;

    protected final Consumer<T> configurator;

    protected final Class<T> sensorClass;

    protected final Object owner;

    public SensorRequest(Object owner, Consumer<Observable<V>> dataSource, Consumer<T> configurator,
                         Class<T> sensorClass) {
        this.owner = owner;
        this.dataSource = dataSource;
        this.configurator = configurator;
        this.sensorClass = sensorClass;
    }
}
