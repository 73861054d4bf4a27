/*
 * Feeds LocationManagerBase a PendingIntent that targets the receiver's class explicitly, so GPS
 * updates are broadcast straight to that receiver component. Errors are routed to the receiver's
 * onError, or only logged when no receiver was given. startUpdates and stopUpdates just delegate
 * to the base class, which does the permission check and the registration on the main thread.
 */
package com.selrator.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.error.ErrorInfo;
import com.selrator.sensors.request.ActivityTransitionReceiver;

/**
 * manager class for location updates via Pendingintent
 */
public class LocationIntentManager extends LocationManagerBase {
    /**
     * Used only for its class, as the intent target, and for its onError.
     */
    private ActivityTransitionReceiver listener;

    public LocationIntentManager(Context context, long minTime, float minDistance, ActivityTransitionReceiver sensorListener) {
        super(context, minTime, minDistance);

        listener = sensorListener;
    }

    /**
     * start GPS updates
     */
    public void startUpdates() {
        CoreLogger.logDetail("LB_MGR", "connect");
        // registerForUpdates catches exceptions from createPendingIntent, so a null receiver is
        // logged rather than thrown to the caller.
        super.registerForUpdates();
    }

    /**
     * To report errors during GPS updates
     *
     * @param errorInfo error details
     */
    @Override
    protected void onError(ErrorInfo errorInfo) {
        if (listener != null) {
            listener.onError(errorInfo);
        } else {
            CoreLogger.logTagged("LB_MGR", "onError - " + errorInfo.getCode(), "SensorBroadcastReceiver instance is null");
        }
    }

    /**
     * stop GPS updates
     */
    public void stopUpdates() {
        CoreLogger.logDetail("LB_MGR", "disconnect");
        super.unregisterForUpdates();
    }


    /**
     * provide PendingIntent to listen to GPS updates
     * @return pending intent
     */
    @Override
    protected PendingIntent createPendingIntent() {
        if (listener == null) {
            throw new IllegalArgumentException("SensorBroadcastReceiver instance is NULL.");
        }
        // Request code 8888 with an explicit component; FLAG_MUTABLE lets the location service add
        // the location extra, and FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent.
        return PendingIntent.getBroadcast(context, 8888, new Intent(context, listener.getClass()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

}
