package com.selrator.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.error.ErrorInfo;
import com.selrator.sensors.listener.TransitionListener;
import com.selrator.sensors.request.ActivityTransitionReceiver;
import com.google.android.gms.location.ActivityRecognitionResult;

/**
* Activity Client which makes use of BroadcastReceiver
 * Activity updates will be broadcasted based on user's activity
 */
public class ActivityRecognitionManager extends ActivityClientBase {

    /**
     * Package-prefixed and computed once at class load. The pending intent and the receiver filter
     * share it.
     */
    private static final String activityDetectedAction = EngineUtils.getAppPackageName() + ".motionActivitySensor.ACTIVITY_DETECTED";
    /**
     * The receiver reads listener when it is called, so declaring it above the field is harmless.
     */
    private ActivityTransitionReceiver receiver = new ActivityTransitionReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no recognition result are ignored.
            if (ActivityRecognitionResult.hasResult(intent)) {
                listener.onResult(ActivityRecognitionResult.extractResult(intent));
            }
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            CoreLogger.logEntry(true, "AC_MGR", "onError", String.valueOf(errorInfo.getCode()));
            listener.onError(errorInfo);
        }
    };
    private TransitionListener<ActivityRecognitionResult> listener;

    public ActivityRecognitionManager(Context context, long activityDetectionInterval, TransitionListener<ActivityRecognitionResult> sensorListener) {
        super(context, activityDetectionInterval);
        listener = sensorListener;
    }

    /**
     * Create intent for the activity updates
     * @param context context of the application
     * @return pending intent broadcasting the detected activity action
     */
    @Override
    protected PendingIntent createPendingIntent(Context context) {
        // setPackage limits delivery to this app, which the not-exported receiver requires.
        return PendingIntent.getBroadcast(context, 9999, new Intent(activityDetectedAction).setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Make connection to Google Play services and register for ActivityUpdates
     */
    public void connect() {
        CoreLogger.logDetail("AC_MGR", "connect");

        super.startClient();
        // NOT_EXPORTED admits only broadcasts sent as this app, which includes the PendingIntent
        // above.
        context.registerReceiver(receiver, new IntentFilter(activityDetectedAction),
                Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Report error in ActivityUpdates
     * @param errorInfo error information
     */
    @Override
    protected void onError(ErrorInfo errorInfo) {
        if (listener != null) {
            listener.onError(errorInfo);
        } else {
            // With no listener, the error is only logged.
            CoreLogger.logEntry(true, "AC_MGR", "onError - " + errorInfo.getCode(), "SensorListener is null.");
        }
    }

    /**
     * Unregister from ActivityUpdates and break connection to Google Play services
     */
    public void disconnect() {
        CoreLogger.logDetail("AC_MGR", "disconnect");

        super.stopClient();
        // unregisterReceiver throws if connect never registered the receiver or disconnect runs
        // twice. That exception is logged.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            CoreLogger.logEntry(true, "AC_MGR", "disconnect : Exception", e.getLocalizedMessage());
        }
    }

}
