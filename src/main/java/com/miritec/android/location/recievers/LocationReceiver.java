/*
 * Filters location broadcasts and forwards the survivors to EventController as a foreground
 * service start, keeping the action and extras. An intent is dropped when the user is logged out,
 * unless it is the unauthenticated event. It is also dropped when its action is empty, or when a
 * geofence event has an error or is not an enter or exit. The hide-battery-saver action is handled
 * here and not forwarded.
 */
package com.miritec.android.location.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.miritec.android.core360.Event;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.controllers.EventController;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FileLoggerApi;

public class LocationReceiver extends BroadcastReceiver {
    final String tag = "LocationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SettingsProvider.isLoggedIn(context) && !Event.matches(context, intent, Event.UNAUTHENTICATED)) {
            String message = "Not logged in, Ignoring intent - " + intent;
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.endsWith(".SharedIntents.HIDE_BATTERY_SAVER_NOTIF")) {
            LocationUtils.cancelPowerSaveNotification(context);
            // Setting hidePowerSaveModeNotif in LocationV2Prefs records the user's choice to stop
            // seeing the notification.
            context.getSharedPreferences("LocationV2Prefs", Context.MODE_PRIVATE).edit().putBoolean("hidePowerSaveModeNotif", true).apply();
            FileLoggerApi.logMessage(context, this.tag, "User do not want to see the power save notification");
            return;
        }
        // Actions are matched by suffix, so any prefix before the shown name is accepted.
        boolean isGeofenceAction = action.endsWith(".geofence.INNER_GEOFENCE") || action.endsWith(".geofence.OUTER_GEOFENCE");
        if (isGeofenceAction) {
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            // A geofence intent passes only without error and with an enter or exit transition;
            // dwell and failed events are dropped.
            if (!(!geofencingEvent.hasError() ? geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER || geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT : false)) {
                FileLoggerApi.logMessage(context, this.tag, "Ignoring invalid geofence intent");
                return;
            }
        }
        // The forwarded intent is explicit and reuses the incoming action, so EventController
        // dispatches on the same action string.
        Intent forwardIntent = new Intent(context, EventController.class);
        forwardIntent.setAction(action);
        // Extras are copied only when the incoming intent has any.
        if (intent.getExtras() != null) {
            forwardIntent.putExtras(intent.getExtras());
        }
        AndroidUtils.startForegroundServiceSafely(this.tag, context, forwardIntent, EventController.class, false);
    }
}
