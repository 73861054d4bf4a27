/*
 * Shares activity-recognition results among any number of registered ActivityListener objects
 * through one process-wide instance. The first registration starts recognition, and removing the
 * last listener stops it. Each time, the code picks a route: when the listener type is BROADCAST
 * and the motion sensor provider is a SensorController, a START or STOP intent goes to
 * ActivityBroadcastReceiver, which drives SensorController itself; otherwise the provider calls
 * the inner ActivitySensorListener directly. Both routes end in notifyListeners, which passes each
 * result to every listener under the instance lock. When the receiver gets a result and no
 * listener is present, engine mode 3 makes it stop recognition and start the engine.
 */
package com.selrator.coreEngine.sensors;

import android.content.Context;
import android.content.Intent;

import com.selrator.coreEngine.constants.ApiConfig;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.ErrorManager;
import com.selrator.sensors.SensorController;
import com.selrator.error.ErrorInfo;
import com.selrator.sensors.listener.SensorTransitionSource;
import com.selrator.sensors.listener.TransitionListener;
import com.google.android.gms.location.ActivityRecognitionResult;

import java.util.ArrayList;
import java.util.List;

public class ActivityDataManager {
    /**
     * Both action strings carry the app package name as a prefix, and onReceive compares an
     * intent's action against them with equals.
     */
    private static final String START_ACTION = EngineUtils.getAppPackageName() + ".activitydetection.START_ACTIVITY_RECOGNITION";
    private static final String STOP_ACTION = EngineUtils.getAppPackageName() + ".activitydetection.STOP_ACTIVITY_RECOGNITION";
    private static ActivityDataManager instance;
    private Context context;
    /**
     * Guarded by the instance lock in register, unregister and notify. Its size drives start
     * (going from 0 to 1) and stop (going from 1 to 0), and the same listener may appear in it
     * more than once.
     */
    private final List<ActivityListener> listeners = new ArrayList<>();

    private ActivityDataManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation keeps only the context of the first call; later calls return the
     * same instance whatever context they pass.
     */
    public static ActivityDataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ActivityDataManager.class) {
                if (instance == null) {
                    instance = new ActivityDataManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only the registration that makes the size exactly 1 starts fetching, so the type passed by
     * later callers has no effect. Registering the same listener twice adds two entries, and that
     * listener is then notified twice per result.
     */
    public void registerListener(ActivityListener iListener, SensorListenerType sensorListenerType) {
        synchronized (this) {
            listeners.add(iListener);
            if (listeners.size() == 1) {
                startActivityFetch(sensorListenerType);
            }
        }
        CoreLogger.logEntry(true, "AD_MGR", "registerForActivityUpdates", "Listener size : " + listeners.size());
    }

    private void startActivityFetch(SensorListenerType listenerType) {
        CoreLogger.logEntry(true, "AD_MGR", "startActivityFetch", "sensorListenerType : " + listenerType.name());
        // The provider is looked up on every start, so the start uses whatever MotionSensorManager
        // holds at that moment; a null provider is only logged and nothing starts.
        SensorTransitionSource sensorProvider = MotionSensorManager.getInstance(context).getSensorProvider();
        if (sensorProvider != null) {
            //Conditions : default sensor provider & listener should be broadcast then get the data from broadcast.
            boolean haveDefaultProvider = sensorProvider instanceof SensorController;
            CoreLogger.logEntry(true, "AD_MGR", "startActivityFetch", "Default sensor Provider " + haveDefaultProvider);
            // Example: BROADCAST with a SensorController provider sends START_ACTION to the
            // receiver; BROADCAST with any other provider, or any other type, registers a new
            // ActivitySensorListener on the provider with ApiConfig.Timeouts.timeoutMillis.
            if (SensorListenerType.BROADCAST.equals(listenerType) && haveDefaultProvider) {
                context.sendBroadcast(new Intent(context, ActivityBroadcastReceiver.class).setAction(START_ACTION));
            } else {
                sensorProvider.registerActivityRecognition(new ActivitySensorListener(), ApiConfig.Timeouts.timeoutMillis);
            }
        } else {
            CoreLogger.logEntry(true, "AD_MGR", "startActivityFetch", "Sensor Provider instance is NULL !!");
        }
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice must be
     * removed twice. Stop runs whenever the size is 0 after removal, including when the list was
     * already empty.
     */
    public void unregisterListener(ActivityListener iListener, SensorListenerType sensorListenerType) {
        synchronized (this) {
            listeners.remove(iListener);
            if (listeners.size() == 0) {
                stopActivityFetch(sensorListenerType);
            }
        }
        CoreLogger.logEntry(true, "AD_MGR", "unregisterFromActivityUpdates", "Listener size : " + listeners.size());
    }

    private void stopActivityFetch(SensorListenerType listenerType) {
        CoreLogger.logEntry(true, "AD_MGR", "stopActivityFetch", "sensorListenerType : " + listenerType.name());
        SensorTransitionSource sensorProvider = MotionSensorManager.getInstance(context).getSensorProvider();
        if (sensorProvider != null) {
            //Conditions : default sensor provider & listener should be broadcast then stop the data from broadcast.
            boolean haveDefaultProvider = sensorProvider instanceof SensorController;
            // Uses the same route test as startActivityFetch: the broadcast route sends
            // STOP_ACTION, and the direct route disconnects the provider.
            if (SensorListenerType.BROADCAST.equals(listenerType) && haveDefaultProvider) {
                context.sendBroadcast(new Intent(context, ActivityBroadcastReceiver.class).setAction(STOP_ACTION));
            } else {
                sensorProvider.disconnect();
            }
        } else {
            CoreLogger.logEntry(true, "AD_MGR", "stopActivityFetch", "Sensor Provider instance is NULL !!");
        }
    }

    /**
     * Callback for the direct provider route. Results pass through pushResult into
     * notifyListeners, and errors are converted to the engine's own ErrorInfo and published.
     */
    private class ActivitySensorListener implements TransitionListener<ActivityRecognitionResult> {

        @Override
        public void onError(ErrorInfo errorInfo) {
            CoreLogger.logEntry(true, "AD_MGR", "onSensorError", String.valueOf(errorInfo.getCode()));
            // The description is read from the additional-info map under LocalizedDescription and
            // cast to String.
            ErrorManager.getInstance().publishError(
                    new com.selrator.coreEngine.model2.ErrorInfo(errorInfo.getCategory(), errorInfo.getCode(),
                            (String) errorInfo.getAdditionalInfo().get("LocalizedDescription")));
        }

        public void pushResult(ActivityRecognitionResult result) {
            notifyListeners(result);
        }

        @Override
        public void onResult(ActivityRecognitionResult result) {
            pushResult(result);
        }
    }

    /**
     * Calls each listener in order while holding the instance lock, so registration and removal
     * wait until every listener has been called. Returns true only when at least one listener was
     * present; the receiver treats false as the trigger for its fallback.
     */
    private boolean notifyListeners(ActivityRecognitionResult result) {
        synchronized (this) {
            if (listeners.size() > 0) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onActivityResult(result);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Handles two kinds of intent: the START/STOP control intents sent by startActivityFetch and
     * stopActivityFetch, and intents carrying a recognition result. The result check runs first,
     * so an intent that carries a result is never treated as a control action.
     */
    public static class ActivityBroadcastReceiver extends com.selrator.sensors.request.ActivityTransitionReceiver {
        private final String tag = "AB_RCVR";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ActivityRecognitionResult.hasResult(intent)) {
                // If no manager exists yet, this creates one with the receiver's context; its list
                // is then empty and notifyListeners returns false.
                ActivityDataManager instance = ActivityDataManager.getInstance(context);
                // An unconsumed result is acted on only if the engine context is set and
                // getEngineMode() is 3. The context is checked before getInstance() is used. In
                // every other case the result is dropped.
                if (!instance.notifyListeners(ActivityRecognitionResult.extractResult(intent)) && DrivingEngineManager.getContext() != null
                        && DrivingEngineManager.getInstance().getEngineMode() == 3) {
                    //No listener took the result: stop recognition and start the engine.
                    stopRecognition(context);
                    DrivingEngineManager.getInstance().startEngine2();
                }
            } else if (START_ACTION.equals(intent.getAction())) {
                startRecognition(context);
            } else if (STOP_ACTION.equals(intent.getAction())) {
                stopRecognition(context);
            }
        }

        private void startRecognition(Context context) {
            CoreLogger.logEntry(true, ApiConfig.stateLabel + tag, "Start Activity Recognition", "");
            // Passes this receiver to SensorController along with
            // ApiConfig.Timeouts.timeoutMillis.
            SensorController.getInstance(context).startMotionActivityUpdates(this, ApiConfig.Timeouts.timeoutMillis);
        }

        private void stopRecognition(Context context) {
            CoreLogger.logEntry(true, ApiConfig.stateLabel + tag, "Stop Activity Recognition", "");
            SensorController.getInstance(context).stopMotionActivityUpdatesAlt();
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            CoreLogger.logEntry(true, ApiConfig.stateLabel + tag, "onError", String.valueOf(errorInfo.getCode()));
            ErrorManager.getInstance().publishError(
                    new com.selrator.coreEngine.model2.ErrorInfo(errorInfo.getCategory(), errorInfo.getCode(),
                            (String) errorInfo.getAdditionalInfo().get("LocalizedDescription")));
        }
    }

    /**
     * Called once per list entry for each result, on the thread that runs notifyListeners, while
     * that manager's lock is held.
     */
    public interface ActivityListener {
        void onActivityResult(ActivityRecognitionResult result);
    }
}
