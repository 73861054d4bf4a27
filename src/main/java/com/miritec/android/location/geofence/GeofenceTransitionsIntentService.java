/*
 * Handles geofence events delivered to this service: it decodes the intent into a GeofencingEvent
 * and logs any error code as readable text. For enter or exit transitions it tags the event as
 * inner or outer by the suffix of the intent action, logs each triggering geofence, then asks
 * UpdateDispatch to broadcast an update. Any other transition gets only a warning, with no
 * broadcast.
 */
package com.miritec.android.location.geofence;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.miritec.android.location.UpdateDispatch;
import com.miritec.android.shared.utils.Analytics;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.android.shared.utils.Logger;

public class GeofenceTransitionsIntentService extends IntentService {
    public GeofenceTransitionsIntentService() {
        // The name given to IntentService names its worker thread, and intents are handled there
        // one at a time, off the main thread.
        super("GeofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            String errorMessage = "";
            // Maps the three known status codes to text, and any other code falls to the default
            // message, so both loggers always receive a non-empty message.
            switch (geofencingEvent.getErrorCode()) {
                case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                    errorMessage = "Geofence not available";
                    break;
                case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                    errorMessage = "Too many geofences";
                    break;
                case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                    errorMessage = "Too many pending intents";
                    break;
                default:
                    errorMessage = "Found unknown error while retrieving Geofencing Event";
                    break;
            }
            Logger.warn("GeofenceTransitionsIntentService", errorMessage);
            AppLog.log("GeofenceTransitionsIntentService", errorMessage);
        } else {
            int transition = geofencingEvent.getGeofenceTransition();
            if ((transition == Geofence.GEOFENCE_TRANSITION_ENTER) ||
                (transition == Geofence.GEOFENCE_TRANSITION_EXIT)) {
                // The prefix stays empty when the action matches neither suffix, so no analytics
                // event is tracked and the log line ends with an empty buffer GF value.
                String prefix = "";
                if (intent.getAction().endsWith(".geofence.INNER_GEOFENCE")) {
                    Analytics.trackEvent("inner_local_geofence_trigger");
                    prefix = "inner";
                } else if (intent.getAction().endsWith(".geofence.OUTER_GEOFENCE")) {
                    prefix = "outer";
                    Analytics.trackEvent("outer_local_geofence_trigger");
                }
                // One log line per triggering geofence; entering two fences at once gives two
                // lines with the same transition value (1 for enter, 2 for exit).
                for (Geofence gfence : geofencingEvent.getTriggeringGeofences()) {
                    String message = "Geofence ID triggered = " + gfence.getRequestId() + ", transition = " +
                                    transition + ", buffer GF = " + prefix;
                    Logger.info("GeofenceTransitionsIntentService", message);
                    AppLog.log("GeofenceTransitionsIntentService", message);
                }
                // Sent once per event, after the logging, however many geofences triggered.
                UpdateDispatch.sendUpdateBroadcast(this);
            } else {
                Logger.warn("GeofenceTransitionsIntentService", "Invalid Geofence transition");
            }
        }
    }
}
