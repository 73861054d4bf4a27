/*
 * Hands geofence work to a new GeofenceManager for each request. startGeofenceCreation packs the
 * place, circle, member and notification-group ids into a service intent. onStartCommand passes
 * that intent to handleIntent, which reads the same extras back and, by action suffix, asks the
 * manager either to create a geofence or to report a violation.
 */
package com.miritec.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.miritec.android.safetymap.service.GeofenceManager;
import com.miritec.android.utils.Logger;

public class GeofenceAlertsService extends Service {

    /**
     * Never assigned, so onBind returns null and the service can only be started.
     */
    private IBinder binder;

    public static void startGeofenceCreation(final Context context, final String circleId, final String placeId, final String memberId, final String notificationId) {
        final Intent geofenceServiceIntent = new Intent(context, GeofenceAlertsService.class);
        geofenceServiceIntent.setAction(context.getPackageName() + ".CustomIntent.ACTION_GEOFENCE_CREATED");
        geofenceServiceIntent.putExtra(".CustomIntent.EXTRA_PLACE_ID", placeId);
        geofenceServiceIntent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        // The member id travels under the ".CustomIntent.EXTRA_MESSAGE" key, and handleIntent
        // reads it back from that same key.
        geofenceServiceIntent.putExtra(".CustomIntent.EXTRA_MESSAGE", memberId);
        geofenceServiceIntent.putExtra("EXTRA_NOTIFICATION_GROUP_ID", notificationId);
        context.startService(geofenceServiceIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Logger.debug("GeofenceAlertsService", "onStartCommand started");
        handleIntent(intent);
        // Not sticky: after the process is killed, the service is not restarted, so a request lost
        // that way is not retried.
        return Service.START_NOT_STICKY;
    }

    /**
     * A null intent is ignored, and so is any action that ends in neither of the two suffixes.
     */
    public void handleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            final String circleId = intent.getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID");
            final String placeId = intent.getStringExtra(".CustomIntent.EXTRA_PLACE_ID");
            final String memberId = intent.getStringExtra(".CustomIntent.EXTRA_MESSAGE");
            final String notificationgGroupId = intent.getStringExtra("EXTRA_NOTIFICATION_GROUP_ID");

            if (action.endsWith(".CustomIntent.ACTION_GEOFENCE_CREATED")) {
                handleGeofenceCreated(circleId, placeId, memberId, notificationgGroupId);
            } else if (action.endsWith(".CustomIntent.ACTION_GEOFENCE_VIOLATION")) {
                handleGeofenceViolation(circleId, placeId, memberId, notificationgGroupId);
            }
        }
    }

    private void handleGeofenceCreated(String circleId, String placeId, String memberId, String notificationId) {
        // A new manager is built for each request from the circle and notification-group ids.
        // Nothing is kept between requests.
        GeofenceManager mGeofenceManager = new GeofenceManager(this, circleId, notificationId);
        mGeofenceManager.createGeofence(placeId, memberId);
    }

    private void handleGeofenceViolation(String circleId, String placeId, String memberId, String notificationId) {
        GeofenceManager mGeofenceManager = new GeofenceManager(this, circleId, notificationId);
        mGeofenceManager.notifyViolation(placeId, memberId);
    }

}
