/*
 * Wraps a ready-made Google Play services ActivityTransitionRequest and installs it on
 * activity-transition sensor settings when accepted.
 */
package com.miritec.android.sensorframework.sensor_provider.configurators;

import com.google.android.gms.location.ActivityTransitionRequest;
import com.miritec.android.sensorframework.activity_transition.ActivityTransitionSensorRequest;

import io.reactivex.functions.Consumer;

public class ActivityTransitionConfigurator
        implements Consumer<ActivityTransitionSensorRequest> {

    private final ActivityTransitionRequest request;

    public ActivityTransitionConfigurator(ActivityTransitionRequest request) {
        this.request = request;
    }

    @Override
    public void accept(ActivityTransitionSensorRequest sensor) {
        // The same request reference is passed on each call; nothing here copies or checks it.
        sensor.setActivityTransitionRequest(request);
    }

}
