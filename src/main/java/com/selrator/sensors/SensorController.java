/*
 * Process-wide controller that starts and stops platform sensor, location, activity-recognition
 * and activity-transition updates on behalf of callers. Each start method builds a dedicated
 * manager, stores it in its own field and starts it; the matching stop method stops the stored
 * manager and clears the field, so a stop with nothing started does nothing beyond leaving the
 * field null. Callback-based starts check their listener and arguments first and report bad values
 * through the listener's onError with code 220300. Broadcast-based starts only skip a null
 * listener. Only the manager from the most recent start is reachable, so a stop acts on that one.
 */
package com.selrator.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;

import com.selrator.coreEngine.constants.ApiConfig;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.activity.ActivityBroadcastManager;
import com.selrator.activity.ActivityRecognitionManager;
import com.selrator.error.ErrorInfo;
import com.selrator.sensor.AccelerometerSensor;
import com.selrator.sensor.GravitySensor;
import com.selrator.sensors.listener.SensorTransitionSource;
import com.selrator.sensors.listener.TransitionListener;
import com.selrator.location.LocationIntentManager;
import com.selrator.location.LocationReceiverManager;
import com.selrator.sensors.request.ActivityTransitionReceiver;
import com.selrator.sensors.transition.CallbackTransitionManager;
import com.selrator.sensors.transition.ReceiverTransitionManager;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;

/**
 * Class to handle the sensor data events and broadcast it to its listener instance
 */

public class SensorController implements SensorTransitionSource {
    /**
     * Volatile so the double-checked getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile SensorController instance = null;
    /**
     * The Context from the first getInstance call, used by every manager created here.
     */
    private Context context;
    /**
     * Each manager field below holds the object from the latest matching start call and is set
     * back to null by its stop method; a second start replaces the stored object.
     */
    private AccelerometerSensor accelerometerUpdater;
    private GravitySensor gravityUpdater;
    private ReceiverTransitionManager activityTransitionUpdater;
    private ActivityBroadcastManager motionActivityUpdater;
    private LocationReceiverManager fusedLocationUpdater;
    private LocationIntentManager locationUpdater;
    private ActivityRecognitionManager activityRecognitionUpdater;
    private CallbackTransitionManager activityTransitionListener;
    /**
     * Fetched on first use by getSensorManager and shared by the accelerometer and gravity
     * managers.
     */
    private SensorManager sensorManager;

    private SensorController(Context ctx) {
        context = ctx;
    }

    public static SensorController getInstance(Context ctx) {
        // Double-checked creation; the Context passed on the first call is kept from then on, and
        // later Contexts are ignored.
        if (instance == null) {
            synchronized (SensorController.class) {
                if (instance == null) {
                    instance = new SensorController(ctx);
                }
            }
        }
        return instance;
    }

    private SensorManager getSensorManager() {
        if (sensorManager == null) {
            // Looked up once through the application context of the stored Context and then
            // reused.
            sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        }
        return sensorManager;
    }

    /**
     * To stops the fused location updates.
     */
    @Override
    public void connect() {
        CoreLogger.logDetail(ApiConfig.stateLabel + "SP_MGR", "stopLocationUpdates");
        // Pairs with registerLocationUpdates and stops the fused location manager it created; with
        // no manager held, only the null assignment below runs.
        if (fusedLocationUpdater != null) {
            fusedLocationUpdater.stopUpdates();
        }
        fusedLocationUpdater = null;
    }

    /**
     * Start receiving the sensor event updates through BroadcastReceiver
     *
     * @param transitionListener     interface to send the updates to the client
     * @param detectionIntervalInMilliSeconds to be used
     */
    public void startLocationUpdates(ActivityTransitionReceiver transitionListener, long detectionIntervalInMilliSeconds, float detectionIntervalInMeter) {
        CoreLogger.logTagged(ApiConfig.stateLabel + "SP_MGR", "startLocationUpdates", "SensorBroadcastReceiver - minTimeInMillis : " + detectionIntervalInMilliSeconds + ", minDistanceMeters : " + detectionIntervalInMeter);
        // A null listener makes this a no-op with nothing reported; the time and distance values
        // are passed on as given. stopLocationUpdatesAlt is the matching stop.
        if (transitionListener != null) {
            locationUpdater = new LocationIntentManager(context, detectionIntervalInMilliSeconds, detectionIntervalInMeter, transitionListener);
            locationUpdater.startUpdates();
        }
    }

    /**
     * Start receiving the motion activity updates through BroadcastReceiver
     *
     * @param transitionListener     interface to send the updates to the client
     * @param detectionIntervalInMilliSeconds to be used
     */
    public void startMotionActivityUpdates(ActivityTransitionReceiver transitionListener, long detectionIntervalInMilliSeconds) {
        CoreLogger.logTagged(ApiConfig.stateLabel + "SP_MGR", "startMotionActivityUpdates", "SensorBroadcastReceiver - detectionInMillis : " + detectionIntervalInMilliSeconds);
        // Same null rule, interval passed on as given; stopMotionActivityUpdatesAlt is the
        // matching stop.
        if (transitionListener != null) {
            motionActivityUpdater = new ActivityBroadcastManager(context, detectionIntervalInMilliSeconds, transitionListener);
            motionActivityUpdater.connect();
        }
    }

    /**
     * Start receiving the activity transition updates through BroadcastReceiver
     *
     * @param transitionListener     interface to send the updates to the client
     * @param activityTransitionRequest instance
     */
    public void startTransitionActivityUpdates(ActivityTransitionReceiver transitionListener, ActivityTransitionRequest activityTransitionRequest) {
        CoreLogger.logTagged("Transition : SP_MGR", "startTransitionActivityUpdates", "SensorBroadcastReceiver - " + activityTransitionRequest);
        // Only a null listener is skipped, and the request is passed on as given;
        // stopTransitionActivityUpdatesAlt is the matching stop.
        if (transitionListener != null) {
            activityTransitionUpdater = new ReceiverTransitionManager(context, activityTransitionRequest, transitionListener);
            activityTransitionUpdater.startTransitionUpdates();
        }
    }

    /**
     * To start the acceleration updates. Callback method invoked on receiving acceleration data.
     * listener to receive acceleration updates.
     */
    @Override
    public void registerSensorListener(TransitionListener<SensorEvent> transitionListener, int detectionIntervalInMilliSeconds) {
        CoreLogger.logDetail(ApiConfig.stateLabel + "SP_MGR", "startAccelerometerUpdates");
        // A null listener is only logged, since there is no listener to report to. A non-positive
        // interval goes to onError instead; for example, 0 yields error 220300 and no sensor is
        // registered.
        if (transitionListener == null) {
            CoreLogger.logTagged(ApiConfig.stateLabel + "SP_MGR", "startAccelerometerUpdates", "sensorListener NULL");
            return;
        } else if (detectionIntervalInMilliSeconds <= 0) {
            transitionListener.onError(new ErrorInfo("ErrorInvalidInputParams", 220300, "Invalid params passed to startAccelerometerUpdates() API."));
            return;
        }
        // Creates a new AccelerometerSensor on the shared SensorManager for each call; resume() is
        // the matching stop.
        accelerometerUpdater = new AccelerometerSensor(getSensorManager());
        accelerometerUpdater.connect(transitionListener, detectionIntervalInMilliSeconds);
    }

    /**
     * To start the motion activity updates.
     * Callback listener to receive motion activity updates.
     */
    @Override
    public void registerActivityRecognition(TransitionListener<ActivityRecognitionResult> transitionListener, long detectionIntervalInMilliSeconds) {
        CoreLogger.logTagged(ApiConfig.stateLabel + "SP_MGR", "startMotionActivityUpdates", "ISensorListener - detectionInMillis : " + detectionIntervalInMilliSeconds);
        if (transitionListener == null) {
            CoreLogger.logTagged(ApiConfig.stateLabel + "SP_MGR", "startMotionActivityUpdates", "sensorListener NULL");
            return;
        } else if (detectionIntervalInMilliSeconds < 0) {
            transitionListener.onError(new ErrorInfo("ErrorInvalidInputParams", 220300, "Invalid params passed to startMotionActivityUpdates() API."));
            return;
        }
        activityRecognitionUpdater = new ActivityRecognitionManager(context, detectionIntervalInMilliSeconds, transitionListener);
        activityRecognitionUpdater.connect();

    }

    /**
     * To start the fused location updates.
     * Callback listener to receive location updates.
     */
    @Override
    public void registerLocationUpdates(TransitionListener<Location> transitionListener, long detectionIntervalInMilliSeconds, float detectionIntervalInMeter) {
        CoreLogger.logTagged(ApiConfig.stateLabel + "SP_MGR", "startLocationUpdates", "ISensorListener - minTimeInMillis : " + detectionIntervalInMilliSeconds + ", minDistanceMeters : " + detectionIntervalInMeter);
        if (transitionListener == null) {
            CoreLogger.logTagged(ApiConfig.stateLabel + "SP_MGR", "startLocationUpdates", "sensorListener NULL");
            return;
        } else if (detectionIntervalInMilliSeconds < 0 || detectionIntervalInMeter < 0) {
            transitionListener.onError(new ErrorInfo("ErrorInvalidInputParams", 220300, "Invalid params passed to startLocationUpdates() API."));
            return;
        }
        fusedLocationUpdater = new LocationReceiverManager(context, detectionIntervalInMilliSeconds, detectionIntervalInMeter, transitionListener);
        fusedLocationUpdater.startUpdates();
    }

    /**
     * Stop motion activity updates callback based
     */
    @Override
    public void disconnect() {
        CoreLogger.logDetail(ApiConfig.stateLabel + "SP_MGR", "stopMotionActivityUpdates - SensorBroadcastReceiver");
        // Stops the manager created by registerActivityRecognition; the broadcast-based motion
        // manager from startMotionActivityUpdates is left running.
        if (activityRecognitionUpdater != null) {
            activityRecognitionUpdater.disconnect();
        }
        activityRecognitionUpdater = null;
    }

    /**
     * Stop location updates BroadcastReceiver based
     */
    public void stopLocationUpdatesAlt() {
        CoreLogger.logDetail(ApiConfig.stateLabel + "SP_MGR", "stopLocationUpdates");
        // Pairs with startLocationUpdates; the fused manager from registerLocationUpdates is
        // stopped by connect() instead.
        if (locationUpdater != null) {
            locationUpdater.stopUpdates();
        }
        locationUpdater = null;
    }

    /**
     * Stop transition updates BroadcastReceiver based
     */
    public void stopTransitionActivityUpdatesAlt() {
        CoreLogger.logDetail("SP_MGR", "stopTransitionActivityUpdates - SensorBroadcastReceiver");
        // Pairs with startTransitionActivityUpdates; the callback-based manager from
        // registerActivityTransitions is stopped by pause() instead.
        if (activityTransitionUpdater != null) {
            activityTransitionUpdater.stopTransitionUpdates();
        }
        activityTransitionUpdater = null;
    }

    /**
     * Stop motion updates BroadcastReceiver based
     */
    public void stopMotionActivityUpdatesAlt() {
        CoreLogger.logDetail(ApiConfig.stateLabel + "SP_MGR", "stopMotionActivityUpdates - SensorBroadcastReceiver");
        // Pairs with startMotionActivityUpdates; the manager from registerActivityRecognition is
        // stopped by disconnect() instead.
        if (motionActivityUpdater != null) {
            motionActivityUpdater.disconnect();
        }
        motionActivityUpdater = null;
    }

    /**
     * Stop accelerometer updates callback based
     */
    @Override
    public void resume() {
        CoreLogger.logDetail(ApiConfig.stateLabel + "SP_MGR", "stopAccelerometerUpdates");
        // Stops the accelerometer manager from registerSensorListener. The field is cleared inside
        // the null check here, which ends in the same state as the unconditional clears elsewhere.
        if (accelerometerUpdater != null) {
            accelerometerUpdater.disconnect(Sensor.TYPE_ACCELEROMETER);
            accelerometerUpdater = null;
        }
    }

    /**
     * Stop gravity updates callback based
     */
    @Override
    public void release() {
        CoreLogger.logDetail(ApiConfig.stateLabel + "SP_MGR", "stopGravityUpdates");
        // Stops the gravity manager created by unregisterSensorListener, passing
        // Sensor.TYPE_GRAVITY to its disconnect.
        if (gravityUpdater != null) {
            gravityUpdater.disconnect(Sensor.TYPE_GRAVITY);
            gravityUpdater = null;
        }
    }

    /**
     * To start the gravity updates.
     * Callback listener to receive gravity updates.
     */
    @Override
    public void unregisterSensorListener(TransitionListener<SensorEvent> sensorListener, int samplingPeriodUs) {
        CoreLogger.logDetail(ApiConfig.stateLabel + "SP_MGR", "startGravityUpdates");
        // This body starts gravity updates for the listener, and release() is the matching stop. A
        // null listener is only logged, and a period of 0 or less goes to onError with 220300.
        if (sensorListener == null) {
            CoreLogger.logTagged(ApiConfig.stateLabel + "SP_MGR", "startGravityUpdates", "sensorListener NULL");
            return;
        } else if (samplingPeriodUs <= 0) {
            sensorListener.onError(new ErrorInfo("ErrorInvalidInputParams", 220300, "Invalid params passed to startGravityUpdates() API."));
            return;
        }
        // Creates a new GravitySensor on the shared SensorManager for each call.
        gravityUpdater = new GravitySensor(getSensorManager());
        gravityUpdater.connect(sensorListener, samplingPeriodUs);
    }

    /**
     * To start the activity transition updates.
     * Callback listener to receive activity transition updates.
     */
    @Override
    public void registerActivityTransitions(TransitionListener<ActivityTransitionResult> activityTransitionListener, ActivityTransitionRequest activityTransitionRequest) {
        CoreLogger.logDetail("Transition : SP_MGR", "startTransitionActivityUpdates");
        // Both arguments must be non-null: a null request is reported through onError, while a
        // null listener is only logged.
        if (activityTransitionListener == null) {
            CoreLogger.logTagged("Transition : SP_MGR", "startTransitionActivityUpdates", "sensorListener NULL");
            return;
        } else if (activityTransitionRequest == null) {
            activityTransitionListener.onError(new ErrorInfo("ErrorInvalidInputParams", 220300, "Invalid params passed to startTransitionActivityUpdates() API."));
            return;
        }
        // The field holds the manager, not the listener that was passed in; pause() stops and
        // clears it.
        this.activityTransitionListener = new CallbackTransitionManager(context, activityTransitionRequest, activityTransitionListener);
        this.activityTransitionListener.startTransitionUpdates();
    }

    /**
     * To stop the activity transition updates.
     */
    @Override
    public void pause() {
        CoreLogger.logDetail("SP_MGR", "stopTransitionActivityUpdates - SensorBroadcastReceiver");
        // Stops only the manager from registerActivityTransitions; the broadcast-based one is left
        // to stopTransitionActivityUpdatesAlt.
        if (activityTransitionListener != null) {
            activityTransitionListener.stopTransitionUpdates();
            this.activityTransitionListener = null;
        }
    }

}
