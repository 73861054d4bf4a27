/*
 * Started service that turns geofence intents into status-bar notifications. sendGeofenceCreated
 * builds an explicit intent whose action is the package name plus a fixed suffix, with circle id,
 * place id and message as extras. onStartCommand passes each intent to handleIntent, which chooses
 * the created or violation path by action suffix and hands the work to a new GeofenceHelper for
 * that circle.
 */
package com.miritec.android.places.geofences;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.miritec.android.shared.utils.AndroidUtils;

/**
 * Shows geofence notifications in the status bar.
 */
public class GeofenceAlertsService extends Service {

    // Intents
    private static final String ACTION_GEOFENCE_CREATED = ".CustomIntent.ACTION_GEOFENCE_CREATED";
    /**
     * handleIntent accepts this action, but sendGeofenceCreated only ever sends the created
     * action.
     */
    private static final String ACTION_GEOFENCE_VIOLATION = ".CustomIntent.ACTION_GEOFENCE_VIOLATION";
    private static final String EXTRA_CIRCLE_ID = ".CustomIntent.EXTRA_CIRCLE_ID";
    private static final String EXTRA_PLACE_ID = ".CustomIntent.EXTRA_PLACE_ID";
	private static final String EXTRA_MESSAGE = ".CustomIntent.EXTRA_MESSAGE";

    /**
     * Sends intent about a newly created geoplace
     * @param context The context making the request
     * @param circleId Circle where a place was created
     * @param geoplaceId Place that was created
     * @param message Text of notification
     */
    public static void sendGeofenceCreated(Context context, String circleId, String geoplaceId, String message) {
        Intent intent = new Intent(context, GeofenceAlertsService.class);
        // The package-name prefix makes the action app-specific, which is why handleIntent matches
        // only the suffix.
        intent.setAction(context.getPackageName() + ACTION_GEOFENCE_CREATED);
        intent.putExtra(EXTRA_PLACE_ID, geoplaceId);
        intent.putExtra(EXTRA_CIRCLE_ID, circleId);
        intent.putExtra(EXTRA_MESSAGE, message);
        AndroidUtils.startServiceSafely("GeofenceAlertsService", context, intent);
    }

	// Service bindings
	private IBinder binder;


	/*************************************************
	 *                              Service Methods
	 *************************************************/

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        handleIntent(intent);
        // With START_NOT_STICKY, the system does not restart the service after killing it unless
        // start intents are still pending.
        return START_NOT_STICKY;
    }

    /** Handles geofence alert. Displays notification in status bar. */
    public void handleIntent(Intent intent) {
        // A null intent, which onStartCommand can receive, is ignored.
        if (intent == null)
            return;
	 	String action = intent.getAction();
	 	String circleId = intent.getStringExtra(EXTRA_CIRCLE_ID);
        String placeId = intent.getStringExtra(EXTRA_PLACE_ID);
        String message  = intent.getStringExtra(EXTRA_MESSAGE);
  		// Matches with endsWith because of the package prefix; an action with neither suffix is
  		// ignored.
  		if(action.endsWith(ACTION_GEOFENCE_CREATED)) {
            onGeofenceCreated(circleId, placeId, message);
  		} else if(action.endsWith(ACTION_GEOFENCE_VIOLATION)) {
            onGeofenceViolation(circleId, placeId, message);
        }
    }

    private void onGeofenceCreated(String circleId, String placeId, String message) {
        new GeofenceHelper(this, circleId).handleCreated(placeId, message);
    }

    private void onGeofenceViolation(String circleId, String placeId, String message) {
        new GeofenceHelper(this, circleId).handleViolation(placeId, message);
    }

}
