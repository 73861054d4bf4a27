/*
 * Request for fused location updates: bundles five parameters into a FusedLocationConfigurator and
 * keys the controller lookup on FusedLocationConfig.class, delivering LocationEventData.
 */
package com.miritec.android.sensorframework.sensor_provider.requests;

import com.miritec.android.sensorframework.fused.FusedLocationConfig;
import com.miritec.android.sensorframework.location.LocationEventData;
import com.miritec.android.sensorframework.sensor_provider.SensorRequest;
import com.miritec.android.sensorframework.sensor_provider.configurators.FusedLocationConfigurator;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class FusedLocationRequest extends SensorRequest<FusedLocationConfig, LocationEventData> {

    /**
     * Parameters go to the configurator in the order they are received; they are applied to the
     * settings when the stream starts.
     */
    public FusedLocationRequest(Object owner, long interval, long fastestInterval, int priority,
                                long maxWaitTime, long smallestDisplacement,
                                Consumer<Observable<LocationEventData>> dataSource) {
        super(owner, dataSource, new FusedLocationConfigurator(interval,
                        fastestInterval,
                        priority,
                        maxWaitTime,
                        smallestDisplacement),
                FusedLocationConfig.class);
    }
}
