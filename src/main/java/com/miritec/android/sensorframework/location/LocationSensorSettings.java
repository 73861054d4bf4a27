/*
 * Holds the per-component location request options: provider, minimum time and minimum distance.
 * Each setter passes the new and old values to updateProperty and stores the new value only when
 * that returns true, then returns this for chaining. The property names are the ones
 * LocationSensor watches for restarts and sends to the requester.
 */
package com.miritec.android.sensorframework.location;

import android.location.LocationManager;

import com.miritec.android.sensorframework.SensorHost;
import com.miritec.android.sensorframework.SensorSettings;

public class LocationSensorSettings extends SensorSettings<LocationEventData> {
  private float minDistance;
  private long minTime;
  private String provider;

  public LocationSensorSettings(SensorHost<LocationSensorSettings> host) {
    super(host);
    // Defaults to the GPS provider; minTime and minDistance start at zero.
    this.provider = LocationManager.GPS_PROVIDER;
  }

  public float getMinDistance() {
    return this.minDistance;
  }

  public long getMinTime() {
    return this.minTime;
  }

  public String getProvider() {
    return this.provider;
  }

  public LocationSensorSettings setMinDistance(float minDistance) {
    if(updateProperty("minDistance", Float.valueOf(minDistance), Float.valueOf(this.minDistance))) {
      this.minDistance = minDistance;
    }
    return this;
  }

  public LocationSensorSettings setMinTime(long minTime) {
    if(updateProperty("minTime", Long.valueOf(minTime), Long.valueOf(this.minTime))) {
      this.minTime = minTime;
    }
    return this;
  }

  public LocationSensorSettings setProvider(String provider) {
    if(updateProperty("provider", provider, this.provider)) {
      this.provider = provider;
    }
    return this;
  }
}
