/*
 * Receives the fused location result delivered through a component's PendingIntent and
 * rebroadcasts it inside the app under FusedLocationSensor's update action, where
 * LocationUpdateReceiver picks it up. Only the last location in the result is kept, and the
 * component id and process id are read back through ComponentIntents. Nothing is sent when the
 * location is missing or either id is zero.
 */
package com.miritec.android.sensorframework.fused;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.miritec.android.sensorframework.broadcast.ComponentIntents;

public class FusedLocationUpdateBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Location location = null;

            // Errors during extraction are swallowed, so an intent of another shape just leaves
            // location null and is dropped.
            try {
                if (LocationResult.hasResult(intent)) {
                    LocationResult result = LocationResult.extractResult(intent);

                    if (result != null) {
                        location = result.getLastLocation();
                    }
                }
            } catch (Exception e) {
                // do nothing for wrong intent type
            }

            int componentId = ComponentIntents.getComponentId(intent);
            int pid = ComponentIntents.getPid(intent);

            if (location != null && componentId != 0 && pid != 0) {
                // Pass on the location update along to our receiver.
                Intent locationIntent = new Intent(FusedLocationSensor.BROADCAST_NOTIFICATION_ACTION);
                // Setting the package keeps the broadcast within this app's own receivers.
                locationIntent.setPackage(context.getPackageName());

                locationIntent.putExtra(FusedLocationSensor.EXTRA_LOCATION, location);
                locationIntent.putExtra(FusedLocationSensor.EXTRA_COMPONENT_ID, componentId);
                // LocationUpdateReceiver compares this pid with its own process id and ignores any
                // broadcast that does not match.
                locationIntent.putExtra(FusedLocationSensor.EXTRA_PID, pid);

                context.sendBroadcast(locationIntent);
            }
        }
    }
}
