/*
 * Declares a source that delivers activity transitions, activity recognition results, sensor
 * events and locations to TransitionListener callbacks, along with connect, pause, resume,
 * disconnect and release lifecycle calls.
 */
package com.selrator.sensors.listener;

import android.hardware.SensorEvent;
import android.location.Location;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;

/**
 * Source of activity transition, activity recognition, sensor and location
 * updates, delivered through TransitionListener callbacks.
 */
public interface SensorTransitionSource {

    void registerActivityTransitions(TransitionListener<ActivityTransitionResult> listener, ActivityTransitionRequest request);

    void registerActivityRecognition(TransitionListener<ActivityRecognitionResult> listener, long intervalMillis);

    void registerSensorListener(TransitionListener<SensorEvent> listener, int samplingRate);

    /**
     * Sensor listeners are the only update kind with an unregister method in this interface, and
     * it takes the same sampling rate as registration.
     */
    void unregisterSensorListener(TransitionListener<SensorEvent> listener, int samplingRate);

    void registerLocationUpdates(TransitionListener<Location> listener, long fixInterval, float distanceFit);

    void connect();

    void pause();

    void resume();

    void disconnect();

    void release();
}
