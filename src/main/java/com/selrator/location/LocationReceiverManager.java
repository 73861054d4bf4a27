/*
 * Gets GPS updates through a broadcast action scoped to this package. The PendingIntent given to
 * the base class sends that action, and a receiver registered at runtime takes the Location out of
 * the KEY_LOCATION_CHANGED extra and passes it to the TransitionListener. startUpdates has the
 * base class queue the request on the main thread and then registers the receiver. stopUpdates
 * queues the removal and then unregisters the receiver, logging the exception thrown when it was
 * not registered.
 */
package com.selrator.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.broadcast.BroadcastActions;
import com.selrator.error.ErrorInfo;
import com.selrator.sensors.listener.TransitionListener;
import com.selrator.sensors.request.ActivityTransitionReceiver;

/**
 * manager class for location updates via BroadcastReceiver
 */
public class LocationReceiverManager extends LocationManagerBase {
    private TransitionListener<Location> listener;
    /**
     * Created with the manager and registered or unregistered by startUpdates and stopUpdates.
     */
    private ActivityTransitionReceiver locationReceiver = new ActivityTransitionReceiver() {
        @Override
        public void onError(ErrorInfo errorInfo) {
            listener.onError(errorInfo);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts without the location extra are ignored, so only actual location fixes
            // reach the listener.
            if (intent.getExtras() != null && intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
                listener.onResult((Location) intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED));
            }
        }
    };

    public LocationReceiverManager(Context context, long minTime, float minDistance, TransitionListener<Location> sensorListener) {
        super(context, minTime, minDistance);
        listener = sensorListener;
    }

    /**
     * start GPS updates
     */
    public void startUpdates() {
        CoreLogger.logDetail("LC_MGR", "connect");
        super.registerForUpdates();
        // Not exported, so only broadcasts from this app match; this fits the package set on the
        // intent in createPendingIntent.
        context.registerReceiver(locationReceiver,
                new IntentFilter(BroadcastActions.LocationActions.locationChangedAction),
                Context.RECEIVER_NOT_EXPORTED);

    }

    /**
     * To report errors during GPS updates
     *
     * @param errorInfo the error occurred
     */
    @Override
    protected void onError(ErrorInfo errorInfo) {
        if (listener != null) {
            listener.onError(errorInfo);
        } else {
            CoreLogger.logTagged("LC_MGR", "onError - " + errorInfo.getCode(), "SensorListener instance is null");
        }
    }

    /**
     * stop GPS updates
     */
    public void stopUpdates() {
        CoreLogger.logDetail("LC_MGR", "disconnect");
        super.unregisterForUpdates();
        try {
            context.unregisterReceiver(locationReceiver);
        } catch (Exception e) {
            CoreLogger.logTagged("LC_MGR", "disconnect : Exception", e.getLocalizedMessage());
        }
    }

    @Override
    protected PendingIntent createPendingIntent() {
        // setPackage limits delivery to this app's receiver, and the action matches the filter
        // registered in startUpdates; request code 8888 with FLAG_UPDATE_CURRENT reuses a matching
        // PendingIntent.
        return PendingIntent.getBroadcast(context, 8888,
                new Intent(BroadcastActions.LocationActions.locationChangedAction).setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }


}
