package com.miritec.android.sensorframework.activity_transition;

import com.google.android.gms.location.ActivityTransitionRequest;
import com.miritec.android.sensorframework.SensorHost;
import com.miritec.android.sensorframework.SensorSettings;

/**
 * Defines the "settings" for activity transition requests.
 */
public class ActivityTransitionSensorRequest extends SensorSettings<ActivityTransitionResultEventData> {

    private ActivityTransitionRequest activityTransitionRequest;

    public ActivityTransitionSensorRequest(SensorHost<ActivityTransitionSensorRequest> host) {
        super(host);
    }

    /**
     * Returns the {@link ActivityTransitionRequest} used for this request.
     *
     * @return The {@link ActivityTransitionRequest} to determine what type of Activity Transition events this request is receiving.
     */
    public ActivityTransitionRequest getActivityTransitionRequest() {
        return activityTransitionRequest;
    }

    /**
     * Sets a new {@link ActivityTransitionRequest}.
     *
     * @param value The {@link ActivityTransitionRequest} to determine what type of Activity Transition events this request is receiving.
     * @return This request, so methods can be chained.
     */
    public ActivityTransitionSensorRequest setActivityTransitionRequest(ActivityTransitionRequest value) {
        if (updateProperty("activityTransitionRequest", value, this.activityTransitionRequest)) {
            this.activityTransitionRequest = value;
        }
        return this;
    }
}
