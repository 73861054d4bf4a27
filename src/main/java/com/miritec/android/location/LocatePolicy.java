/*
 * Contract for location policies: start and stop hooks, event and location callbacks, check hooks
 * that receive a caller's DatabaseHolder, and interval and timeout values. GeofencePolicy, for
 * one, leaves most hooks empty and returns zero or false.
 */
package com.miritec.android.location;

import android.content.Context;
import android.location.Location;

public abstract interface LocatePolicy
{
  public abstract long getMinInterval(Context paramContext);
  
  public abstract long getMaxInterval(Context paramContext);
  
  public abstract long getTimeout(Context paramContext);
  
  public abstract void onStart(Context paramContext);
  
  public abstract void onEvent(Context paramContext, String paramString);
  
  public abstract boolean onCheck(Context paramContext, LocationStore2.DatabaseHolder paramDatabaseHolder);
  
  public abstract boolean onSessionCheck(Context paramContext, LocationStore2.DatabaseHolder paramDatabaseHolder);
  
  public abstract boolean onLocation(Context paramContext, Location paramLocation, boolean paramBoolean);
  
  public abstract void onStop(Context paramContext);
}
