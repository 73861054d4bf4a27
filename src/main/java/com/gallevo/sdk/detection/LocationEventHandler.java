package com.gallevo.sdk.detection;

import com.gallevo.sdk.engine.GallevoEngine;
import com.gallevo.sdk.utilities.Logger;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;

import java.util.List;

/**
 * Turns activity recognition and geofence events into drive starts and ends for the engine. It
 * exists only while the SDK is set up.
 */
public class LocationEventHandler {
    /**
     * Minimum confidence, in percent, for an activity to start or end a drive.
     */
    static final int MIN_CONFIDENCE = 75;

    private static LocationEventHandler instance;

    private final GallevoEngine engine;

    private LocationEventHandler(GallevoEngine engine) {
        this.engine = engine;
    }

    /**
     * The handler of the set-up SDK, or null when the SDK is not set up.
     */
    public static synchronized LocationEventHandler getInstance() {
        return instance;
    }

    public static synchronized void start(GallevoEngine engine) {
        instance = new LocationEventHandler(engine);
    }

    public static synchronized void stop() {
        instance = null;
    }

    /**
     * A confident IN_VEHICLE reading starts an automatic drive; a confident reading of being
     * still, on foot or on a bicycle ends one. Drives the app started are left alone.
     */
    public void onActivityResult(ActivityRecognitionResult result) {
        DetectedActivity activity = result.getMostProbableActivity();
        if (activity == null || activity.getConfidence() < MIN_CONFIDENCE) {
            return;
        }
        switch (activity.getType()) {
            case DetectedActivity.IN_VEHICLE:
                engine.onVehicleActivity(result.getTime());
                break;
            case DetectedActivity.STILL:
            case DetectedActivity.ON_FOOT:
            case DetectedActivity.WALKING:
            case DetectedActivity.RUNNING:
            case DetectedActivity.ON_BICYCLE:
                engine.onNonVehicleActivity(result.getTime());
                break;
            default:
                break;
        }
    }

    /**
     * Leaving a geofence means the device moved, so detection is started again.
     */
    public void onGeofencesTriggered(List<Geofence> geofences) {
        Logger.log("%d geofences triggered", geofences.size());
        engine.restartDetection();
    }
}
