/*
 * Fans activity transition results out to registered listeners from a lazily created singleton.
 * The first registration starts updates and the last removal stops them, using the provider held
 * by MotionSensorManager. With BROADCAST and a SensorController provider, start and stop go as
 * intents to TransitionBroadcastReceiver, which calls SensorController itself; otherwise a
 * TransitionResultForwarder registers directly with the provider and stopping calls pause(). Both
 * routes deliver results to dispatchTransitionResult. When the receiver gets a result that no
 * listener takes and the engine mode is 3, it stops recognition and starts the engine.
 */
package com.selrator.coreEngine.sensors;

import android.content.Context;
import android.content.Intent;

import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.ErrorManager;
import com.selrator.sensors.SensorController;
import com.selrator.error.ErrorInfo;
import com.selrator.sensors.listener.SensorTransitionSource;
import com.selrator.sensors.listener.TransitionListener;
import com.selrator.sensors.request.ActivityTransitionReceiver;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.List;

public class TransitionDataManager {
    /**
     * Computed once, when the class loads, from the app package name; the receiver compares
     * incoming intent actions against it.
     */
    private static final String startTransitionAction =
            EngineUtils.getAppPackageName() + ".activitydetection.ACTION_START_TRANSITION_ACTIVITY_RECOGNITION";

    private static final String stopTransitionAction =
            EngineUtils.getAppPackageName() + ".activitydetection.ACTION_STOP_TRANSITION_ACTIVITY_RECOGNITION";

    /**
     * Guarded by synchronizing on the list itself; duplicates are allowed.
     */
    private final List<TransitionUpdateListener> listeners = new ArrayList<>();
    /**
     * Lazily created singleton that keeps the context from its first getInstance call.
     */
    private static TransitionDataManager instance;

    private Context context;

    private TransitionDataManager(Context context) {
        this.context = context;
    }

    public static TransitionDataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TransitionDataManager.class) {
                if (instance == null) {
                    instance = new TransitionDataManager(context);
                }
            }
        }
        return instance;
    }

    public interface TransitionUpdateListener {
        void onTransitionResult(ActivityTransitionResult result);
    }

    /**
     * Used on the direct route: the provider calls onResult with an ActivityTransitionResult, and
     * it is passed on to every registered listener.
     */
    private class TransitionResultForwarder implements TransitionListener {

        @Override
        public void onError(ErrorInfo error) {
            CoreLogger.logTagged("TD_MGR", "onSensorError", String.valueOf(error.getCode()));
            // Publishes the error through ErrorManager, with the LocalizedDescription entry of the
            // additional info as its message.
            ErrorManager.getInstance().publishError(new com.selrator.coreEngine.model2.ErrorInfo(error.getCategory(), error.getCode(), (String) error.getAdditionalInfo().get("LocalizedDescription")));
        }

        public void deliverTransitionResult(ActivityTransitionResult result) {
            dispatchTransitionResult(result);
        }

        @Override
        public void onResult(Object update) {
            deliverTransitionResult((ActivityTransitionResult) update);
        }
    }

    /**
     * Static, so it can be constructed without an enclosing manager; it reaches the manager
     * through getInstance and handles three intents: a transition result, the start action and the
     * stop action.
     */
    public static class TransitionBroadcastReceiver extends ActivityTransitionReceiver {

        private final String logTag = "TransitionBroadcastReceiver";

        /**
         * Registers this receiver itself with SensorController using the shared eight-transition
         * request, so later results come back into onReceive.
         */
        private void startActivityRecognition(Context context) {
            CoreLogger.logTagged(logTag, "Start Activity Recognition", "");
            SensorController.getInstance(context).startTransitionActivityUpdates(
                    this,
                    TransitionDataManager.getInstance(context).buildTransitionRequest());
        }

        private void stopActivityRecognition(Context context) {
            CoreLogger.logTagged(logTag, "Stop Activity Recognition", "");
            SensorController.getInstance(context).stopTransitionActivityUpdatesAlt();
        }

        @Override
        public void onError(ErrorInfo error) {
            CoreLogger.logTagged(logTag, "onError", String.valueOf(error.getCode()));
            ErrorManager.getInstance().publishError(new com.selrator.coreEngine.model2.ErrorInfo(error.getCategory(), error.getCode(), (String) error.getAdditionalInfo().get("LocalizedDescription")));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Result intents are checked first, so an intent carrying a result is never treated as
            // start or stop, whatever its action.
            if (ActivityTransitionResult.hasResult(intent)) {
                ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
                // No listener took the result: if the engine context exists and its mode is 3,
                // recognition is stopped and startEngine2 is called; otherwise the result is
                // dropped.
                if (!TransitionDataManager.getInstance(context).dispatchTransitionResult(result)) {
                    if (DrivingEngineManager.getContext() != null && DrivingEngineManager.getInstance().getEngineMode() == 3) {
                        stopActivityRecognition(context);
                        DrivingEngineManager.getInstance().startEngine2();
                    }
                }
            } else if (startTransitionAction.equals(intent.getAction())) {
                startActivityRecognition(context);
            } else if (stopTransitionAction.equals(intent.getAction())) {
                stopActivityRecognition(context);
            }
        }
    }

    /**
     * Returns true when at least one listener was called and false when there were none; it runs
     * under the list lock, so register and unregister cannot change the list mid-loop.
     */
    private boolean dispatchTransitionResult(ActivityTransitionResult result) {
        boolean status = false;
        synchronized (listeners) {
            if (listeners.size() > 0) {
                status = true;
                for (int supplierCount = 0; supplierCount < listeners.size(); supplierCount++) {
                    listeners.get(supplierCount).onTransitionResult(result);
                }
            }
        }
        return status;
    }

    /**
     * The broadcast route is used only when BROADCAST is requested and the provider is a
     * SensorController; every other case registers a new TransitionResultForwarder directly.
     * Example: BROADCAST with any other provider type still goes direct.
     */
    private void startTransitionUpdates(SensorListenerType sensorListenerType) {
        CoreLogger.logTagged("TD_MGR", "startTransitionUpdateFetch", "sensorListenerType : " + sensorListenerType.name());
        SensorTransitionSource motionSensorSource = MotionSensorManager.getInstance(context).getSensorProvider();
        if (motionSensorSource != null) {
            boolean isDefaultProvider = motionSensorSource instanceof SensorController;
            CoreLogger.logTagged("TD_MGR", "startTransitionUpdateFetch", "Default sensor Provider " + isDefaultProvider);
            if (SensorListenerType.BROADCAST.equals(sensorListenerType) && isDefaultProvider) {
                context.sendBroadcast(new Intent(context, TransitionBroadcastReceiver.class).setAction(startTransitionAction));
            } else {
                motionSensorSource.registerActivityTransitions(new TransitionResultForwarder(), buildTransitionRequest());
            }
        } else {
            CoreLogger.logTagged("TD_MGR", "startTransitionUpdateFetch", "Sensor Provider instance is NULL !!");
        }

    }

    /**
     * Chooses the route from the type passed at unregister time, not the one used at registration;
     * the direct route stops through pause().
     */
    private void stopTransitionUpdates(SensorListenerType sensorListenerType) {
        CoreLogger.logEntry(true, "TD_MGR", "stopTransitionUpdateFetch", "sensorListenerType : " + sensorListenerType.name());
        SensorTransitionSource motionSensorSource = MotionSensorManager.getInstance(context).getSensorProvider();
        if (motionSensorSource != null) {
            if (SensorListenerType.BROADCAST.equals(sensorListenerType) && motionSensorSource instanceof SensorController) {
                context.sendBroadcast(new Intent(context, TransitionBroadcastReceiver.class).setAction(stopTransitionAction));
            } else {
                motionSensorSource.pause();
            }
        } else {
            CoreLogger.logEntry(true, "TD_MGR", "stopTransitionUpdateFetch", "Sensor Provider instance is NULL !!");
        }
    }

    //using a common method to set activity
    private ActivityTransitionRequest buildTransitionRequest() {
        // Requests enter and exit for four activities, eight transitions in all; the receiver
        // builds the same request, so a change here affects both routes.
        List<ActivityTransition> transitions = new ArrayList<ActivityTransition>();
        transitions.add(new ActivityTransition.Builder().setActivityType(DetectedActivity.IN_VEHICLE).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build());
        transitions.add(new ActivityTransition.Builder().setActivityType(DetectedActivity.IN_VEHICLE).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT).build());
        transitions.add(new ActivityTransition.Builder().setActivityType(DetectedActivity.WALKING).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build());
        transitions.add(new ActivityTransition.Builder().setActivityType(DetectedActivity.WALKING).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT).build());
        transitions.add(new ActivityTransition.Builder().setActivityType(DetectedActivity.RUNNING).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build());
        transitions.add(new ActivityTransition.Builder().setActivityType(DetectedActivity.RUNNING).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT).build());
        transitions.add(new ActivityTransition.Builder().setActivityType(DetectedActivity.STILL).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build());
        transitions.add(new ActivityTransition.Builder().setActivityType(DetectedActivity.STILL).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT).build());
        return new ActivityTransitionRequest(transitions);
    }

    /**
     * Only the first listener starts updates, and its type decides the route; the start runs while
     * the list lock is held.
     */
    public void registerForTransitionUpdates(TransitionUpdateListener listener, SensorListenerType sensorListenerType) {
        CoreLogger.logEntry(true, "TD_MGR", "registerForTransitionUpdates", "Listener size : " + listeners.size());
        synchronized (listeners) {
            listeners.add(listener);
            if (listeners.size() == 1) {
                startTransitionUpdates(sensorListenerType);
            }
        }
    }

    /**
     * Stops when the list ends empty, which also happens when an unknown listener is removed from
     * an already empty list.
     */
    public void unregisterFromTransitionUpdates(TransitionUpdateListener listener, SensorListenerType sensorListenerType) {
        CoreLogger.logEntry(true, "TD_MGR", "unregisterFromTransitionUpdates", "Listener size : " + listeners.size());
        synchronized (listeners) {
            listeners.remove(listener);
            if (listeners.size() == 0) {
                stopTransitionUpdates(sensorListenerType);
            }
        }
    }
}
