/*
 * Intent service that routes Google Play location results to the LocationEventHandler singleton.
 * Activity-recognition results go to onActivityResult. Any other intent is parsed as a geofencing
 * event, and its triggering geofences go to onGeofencesTriggered.
 */
package com.gallevo.sdk.services;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.gallevo.sdk.detection.LocationEventHandler;

import java.util.List;

public class UserActivityService extends IntentService {
  @SuppressWarnings("unused")
  public UserActivityService() {
    super("UserActivityService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (ActivityRecognitionResult.hasResult(intent)) {
      if (ActivityRecognitionResult.hasResult(intent)) {
        ActivityRecognitionResult activityRecognitionResult =
            ActivityRecognitionResult.extractResult(intent);

        LocationEventHandler eventHandler = LocationEventHandler.getInstance();
        // getInstance can return null here, in which case the result is dropped.
        if (eventHandler != null) {
          eventHandler.onActivityResult(activityRecognitionResult);
        }
      }
    } else {
      // fromIntent may yield null and the fence list may be null, so both are checked before
      // forwarding.
      GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
      if (geofencingEvent != null) {
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        LocationEventHandler eventHandler = LocationEventHandler.getInstance();
        if (eventHandler != null && triggeringGeofences != null) {
          eventHandler.onGeofencesTriggered(triggeringGeofences);
        }
      }
    }
  }
}
