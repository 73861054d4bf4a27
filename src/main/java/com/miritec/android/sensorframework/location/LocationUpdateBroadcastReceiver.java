/*
 * Receives location fixes that the platform delivers through a component's PendingIntent. It
 * re-broadcasts each fix inside the app's own package as a LOCATION_UPDATE action, carrying the
 * fix, the component id and the pid, for LocationSensor's receiver to pick up.
 */
package com.miritec.android.sensorframework.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.miritec.android.sensorframework.broadcast.ComponentIntents;

public class LocationUpdateBroadcastReceiver extends BroadcastReceiver {
  public void onReceive(Context context, Intent intent) {
    if(intent != null) {
      // LocationManager places the fix under the "location" extra key when it delivers through a
      // PendingIntent.
      Location location = (Location)intent.getParcelableExtra("location");
      int componentId = ComponentIntents.getComponentId(intent);
      int id = ComponentIntents.getPid(intent);
      // Zero is treated as a missing id, so an intent lacking the fix or either id is dropped
      // silently.
      if((location != null) && (componentId != 0) && (id != 0)) {
        Intent dataIntent = new Intent("com.miritec.android.sensorframework.action.LOCATION_UPDATE");
        // Restricting the broadcast to this package keeps the relayed fix inside the app.
        dataIntent.setPackage(context.getPackageName());
        dataIntent.putExtra("EXTRA_LOCATION", location);
        dataIntent.putExtra("EXTRA_COMPONENT_ID", componentId);
        dataIntent.putExtra("EXTRA_PID", id);
        context.sendBroadcast(dataIntent);
      }
    }
  }
}
