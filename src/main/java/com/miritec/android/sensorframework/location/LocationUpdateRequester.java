/*
 * Bridges framework update requests to the platform LocationManager, using PendingIntents as the
 * delivery target. requestUpdates reads provider, minTime and minDistance from the params map,
 * falling back to GPS, zero and zero. It registers only when fine location permission is held and
 * the chosen provider is enabled; otherwise it returns with no effect and no error. removeUpdates
 * unregisters by the same PendingIntent.
 */
package com.miritec.android.sensorframework.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Process;

import com.miritec.android.sensorframework.UpdateRequester;

import java.util.Map;

public class LocationUpdateRequester implements UpdateRequester<PendingIntent> {
  private Context context;
  private LocationManager locationManager;

  public LocationUpdateRequester(Context context) {
    this.context = context.getApplicationContext();
    this.locationManager = ((LocationManager)context.getSystemService(Context.LOCATION_SERVICE));
  }

  @Override
  public boolean hasPermission() {
    if(this.context != null) {
      // Any result other than PERMISSION_DENIED counts as granted.
      return this.context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_DENIED;
    }
    return false;
  }

  @Override
  public boolean isAvailable() {
    if(this.locationManager != null) {
      // Availability reflects only the GPS provider, whatever provider the settings name.
      return this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    return false;
  }

  @Override
  public void requestUpdates(PendingIntent pending, Map<String, Object> params) {
    if(this.locationManager != null) {
      if(hasPermission()) {
        long minTime;
        float minDistance;
        String provider;
        provider = LocationManager.GPS_PROVIDER;
        minTime = 0L;
        minDistance = 0.0f;
        if(params != null) {
          if(params.containsKey("provider")) {
            provider = ((String)params.get("provider"));
          }

          if(params.containsKey("minTime")) {
            // Values must be a boxed Long and Float; another type, such as an Integer, throws
            // ClassCastException here.
            minTime = (Long)params.get("minTime");
          }

          if(params.containsKey("minDistance")) {
            minDistance = (Float)params.get("minDistance");
          }
        }

        // When the provider is disabled, no request is registered and nothing tells the caller.
        if(this.locationManager.isProviderEnabled(provider)) {
          this.locationManager.requestLocationUpdates(provider, minTime, minDistance, pending);
          return;
        }
      }
    }
  }

  @Override
  public void removeUpdates(PendingIntent pending) {
    if(this.locationManager != null) {
      this.locationManager.removeUpdates(pending);
    }
  }
}
