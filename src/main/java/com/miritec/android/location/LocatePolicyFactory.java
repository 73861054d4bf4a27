/*
 * Maps a policy name to a new LocatePolicy on every call, and only driver-policy is given the
 * context. Because each literal is compared with equals, a null or unknown name falls through to
 * the IllegalArgumentException.
 */
package com.miritec.android.location;

import android.content.Context;

public class LocatePolicyFactory
{
  public static LocatePolicy create(Context context, String name)
  {
    if ("foreground".equals(name)) {
      return new NoOpDriverPolicy();
    }
    if ("movement".equals(name)) {
      return new SignificantMovementPolicy();
    }
    if ("update".equals(name)) {
      return new UpdateOncePolicy();
    }
    if ("geofence".equals(name)) {
      return new GeofencePolicy();
    }
    if ("smart-realtime".equals(name)) {
      return new SmartRealTimePolicy();
    }
    if ("driver-policy".equals(name)) {
      return new DriverLocationPolicy(context);
    }
    throw new IllegalArgumentException("LocatePolicyFactory");
  }
}
