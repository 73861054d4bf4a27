package com.selrator.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.error.ErrorInfo;
import com.selrator.sensors.request.ActivityTransitionReceiver;

/**
* Activity Client which makes use of ActivityTransitionReceiver
 * Activity updates will be broadcasted based on user's activity
 */
public class ActivityBroadcastManager extends ActivityClientBase {

    /**
     * Its class is the target of the pending intent, and it also receives errors.
     */
    private ActivityTransitionReceiver listener;

    public ActivityBroadcastManager(Context context, long activityDetectionInterval, ActivityTransitionReceiver receiver) {
        super(context, activityDetectionInterval);
        listener = receiver;
    }

    /**
     * Create intent for the activity updates
     * @param context context of the application
     * @return pending intent targeting the receiver
     */
    @Override
    protected PendingIntent createPendingIntent(Context context) {
        if (listener == null) {
            // stopClient catches this and logs it. In onConnected it becomes a 220200 error, and
            // with a null listener that error is only logged.
            throw new IllegalArgumentException("SensorBroadcastReceiver instance is NULL");
        }

        // This is an explicit intent with request code 9999. FLAG_UPDATE_CURRENT keeps one
        // PendingIntent, so stopClient removes the same registration. It differs from
        // ActivityRecognitionManager's action intent with the same code.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Activity results are filled into this intent, so it must be mutable.
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(context, 9999, new Intent(context, listener.getClass()),
                flags);

    }

    /**
     * Make connection to Google Play services and register for ActivityUpdates
     */
    public void connect() {
        CoreLogger.logDetail("AB_MGR", "connect");
        super.startClient();
    }

    /**
     * Report error in ActivityUpdates
     * @param errorInfo error information
     */
    @Override
    protected void onError(ErrorInfo errorInfo) {
        // With no receiver, the error is only logged.
        if (listener != null) {
            listener.onError(errorInfo);
        } else {
            CoreLogger.logTagged("AB_MGR", "onError - " + errorInfo.getCode(), "SensorBroadcastReceiver instance is null");
        }
    }

    /**
     * Unregister from ActivityUpdates and break connection to Google Play services
     */
    public void disconnect() {
        CoreLogger.logDetail("AB_MGR", "disconnect");
        super.stopClient();
    }

}
