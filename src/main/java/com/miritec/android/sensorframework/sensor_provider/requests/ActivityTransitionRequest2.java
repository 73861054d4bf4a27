/*
 * Request for activity transition events: wraps a Google Play services ActivityTransitionRequest
 * in an ActivityTransitionConfigurator and keys the controller lookup on
 * ActivityTransitionSensorRequest.class.
 */
package com.miritec.android.sensorframework.sensor_provider.requests;

import com.google.android.gms.location.ActivityTransitionRequest;
import com.miritec.android.sensorframework.activity_transition.ActivityTransitionResultEventData;
import com.miritec.android.sensorframework.activity_transition.ActivityTransitionSensorRequest;
import com.miritec.android.sensorframework.sensor_provider.SensorRequest;
import com.miritec.android.sensorframework.sensor_provider.configurators.ActivityTransitionConfigurator;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class ActivityTransitionRequest2 extends SensorRequest<ActivityTransitionSensorRequest, ActivityTransitionResultEventData> {

    /**
     * The given request is stored as-is inside the configurator and is installed on the sensor
     * settings only when the stream is subscribed.
     */
    public ActivityTransitionRequest2(Object owner, ActivityTransitionRequest request,
                                      Consumer<Observable<ActivityTransitionResultEventData>> dataSource) {
        super(owner, dataSource, new ActivityTransitionConfigurator(request), ActivityTransitionSensorRequest.class);
    }


}
