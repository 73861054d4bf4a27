/*
 * Request for gravity events: GravityConfigurator applies the delay as the rate, and
 * GravityConfig.class selects the controller.
 */
package com.miritec.android.sensorframework.sensor_provider.requests;

import com.miritec.android.sensorframework.gravity.GravityConfig;
import com.miritec.android.sensorframework.gravity.GravityEventData;
import com.miritec.android.sensorframework.sensor_provider.SensorRequest;
import com.miritec.android.sensorframework.sensor_provider.configurators.GravityConfigurator;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class GravityRequest extends SensorRequest<GravityConfig, GravityEventData> {

    /**
     * As in AccelerometerRequest, the numeric setting comes first and the owner second.
     */
    public GravityRequest(int delay, Object owner, Consumer<Observable<GravityEventData>> dataSource) {
        super(owner, dataSource, new GravityConfigurator(delay), GravityConfig.class);
    }

}
