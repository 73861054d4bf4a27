/*
 * Drives location updates for a set of settings components, each identified by a component id.
 * startSensor asks the update requester to deliver fixes to a per-component PendingIntent aimed at
 * LocationUpdateBroadcastReceiver, which relays each fix as an in-package broadcast. The single
 * LocationDataReceiver registered here catches that broadcast and calls dispatchLocation to hand
 * the fix to the matching settings. stopSensor and stopUpdatesById look up the same PendingIntent
 * by id to remove updates. The shared receiver is registered with the first active component and
 * unregistered with the last. After release drops the context and registrar, start and stop return
 * false.
 */
package com.miritec.android.sensorframework.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Process;

import com.miritec.android.log.Logger;
import com.miritec.android.sensorframework.SensorComponentManager;
import com.miritec.android.sensorframework.SensorController;
import com.miritec.android.sensorframework.SensorErrorData;
import com.miritec.android.sensorframework.UpdateRequester;
import com.miritec.android.sensorframework.broadcast.ComponentIntents;
import com.miritec.android.sensorframework.broadcast.ContextReceiverRegistry;
import com.miritec.android.sensorframework.broadcast.ReceiverRegistry;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LocationSensor extends SensorController<LocationSensorSettings, LocationEventData, PendingIntent> {
  private Context context;
  private LocationSensor.LocationDataReceiver receiver;
  private ReceiverRegistry registrar;
  private static final String TAG = "";

  public LocationSensor(Context context, SensorComponentManager manager) {
    this(context, manager, new LocationUpdateRequester(context));
  }

  public LocationSensor(Context context, SensorComponentManager manager, UpdateRequester<PendingIntent> requester) {
    this(context, manager, requester, new ContextReceiverRegistry(context));
  }

  /**
   * Keeps the application context, whose lifetime is not tied to the caller's component.
   */
  public LocationSensor(Context context, SensorComponentManager manager, UpdateRequester<PendingIntent> requester, ReceiverRegistry registrar) {
    super(manager, requester, LocationSensorSettings.class);
    this.context = context.getApplicationContext();
    this.registrar = registrar;
  }

  /**
   * A static nested class that holds an explicit sensor reference; one instance is created lazily
   * and reused across registrations.
   */
  static class LocationDataReceiver extends BroadcastReceiver {
    LocationSensor sensor;

    LocationDataReceiver(LocationSensor sensor) {
      this.sensor = sensor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if(this.sensor != null) {
        // Accepts only broadcasts that carry a location, a component id and a pid equal to this
        // process's pid. Relays meant for another process of the same package are ignored.
        if((intent.hasExtra("EXTRA_LOCATION")) && (intent.hasExtra("EXTRA_COMPONENT_ID")) && (intent.hasExtra("EXTRA_PID")) && (intent.getIntExtra("EXTRA_PID", 0) == Process.myPid())) {
          Location location = (Location)(intent.getParcelableExtra("EXTRA_LOCATION"));

          int id = intent.getIntExtra("EXTRA_COMPONENT_ID", 0);
          sensor.dispatchLocation(new LocationEventData(location), id);
        }
      }
    }
  }

  /**
   * Looks up the settings for the id and, if they are active, hands them the data. An exception
   * from a component is logged so it does not escape the broadcast callback.
   */
  void dispatchLocation(LocationEventData data, int id) {
    Collection<LocationSensorSettings> settings = getComponents();
    if(settings != null) {
      LocationSensorSettings setting = getComponent(id);
      if(setting != null) {
        if(setting.isActive()) {
          try {
            setting.dispatchData(data);
          }
          catch(Exception e) {
            Logger.logError(TAG, e);
            new SensorErrorData("Error processing data", e);
          }
        }
      }
      else {
        // No settings for this component id: deliver to every active one, then stop updates for the id
        synchronized(settings) {
          for(LocationSensorSettings each : settings) {
            if(each.isActive()) {
              try {
                each.dispatchData(data);
              }
              catch(Exception e) {
                Logger.logError(TAG, e);
                new SensorErrorData("Error processing data", e);
              }
            }
          }
        }

        stopUpdatesById(id);
      }
    }
  }

  @Override
  protected void onPropertyChanged(LocationSensorSettings settings, String field, Object value) {
    // Only these three properties shape the underlying request. Only an active component is
    // restarted, so its new values reach the requester; inactive components pick up the values at
    // their next start.
    if(settings.isActive() && (("provider".equals(field)) || ("minTime".equals(field)) || ("minDistance".equals(field)))) {
      restartSensor(settings);
    }
  }

  @Override
  public void release() {
    if(this.context != null) {
      this.context = null;
    }

    if(this.receiver != null) {
      if(this.registrar != null) {
        this.registrar.unregisterReceiver(this.receiver);
      }
      this.receiver = null;
    }

    if(this.registrar != null) {
      this.registrar = null;
    }
  }

  @Override
  protected boolean startSensor(LocationSensorSettings settings) {
    boolean success = false;
    UpdateRequester<PendingIntent> requester = getUpdateRequester();
    // Without a context, requester or registrar (for example, after release), nothing is requested
    // and false is returned.
    if((this.context != null) && (requester != null) && (this.registrar != null)) {
      PendingIntent pending = ComponentIntents.createComponentIntent(this.context, settings.getComponentId(), LocationUpdateBroadcastReceiver.class);
      if(pending != null) {
        // Keys match the property names in LocationSensorSettings and the keys
        // LocationUpdateRequester reads. minTime and minDistance are autoboxed to Long and Float,
        // the types the requester casts them to.
        Map<String, Object> params = new HashMap(3);
        params.put("provider", settings.getProvider());
        params.put("minTime", settings.getMinTime());
        params.put("minDistance", settings.getMinDistance());
        requester.requestUpdates(pending, params);
        // Registers the shared receiver only while no component is counted as active, so one
        // receiver serves every component; a receiver created earlier is reused.
        if(this.getActiveCount() == 0) {
          if(this.receiver == null) {
            this.receiver = new LocationDataReceiver(this);
          }
          this.registrar.registerReceiver(this.receiver, new IntentFilter("com.miritec.android.sensorframework.action.LOCATION_UPDATE"));
        }
        success = true;
      }
    }
    return success;
  }

  @Override
  protected boolean stopSensor(LocationSensorSettings settings) {
    boolean success = false;
    if(this.registrar != null) {
      if(this.stopUpdatesById(settings.getComponentId())) {
        // A count of one means the component being stopped is the last active one, so the shared
        // receiver is unregistered but kept for a later start. If no PendingIntent existed for the
        // id, nothing is unregistered and false is returned.
        if((this.getActiveCount() == 1) && (this.receiver != null)) {
          this.registrar.unregisterReceiver(this.receiver);
        }
        success = true;
      }
    }
    return success;
  }

  boolean stopUpdatesById(int componentId) {
    boolean success = false;
    UpdateRequester requester = this.getUpdateRequester();
    if((this.context != null) && (requester != null)) {
      // FLAG_NO_CREATE returns null instead of creating a new PendingIntent, so this method
      // returns false when no request exists for the id.
      PendingIntent pending = ComponentIntents.createComponentIntent(this.context, componentId, LocationUpdateBroadcastReceiver.class, PendingIntent.FLAG_NO_CREATE);
      if(pending != null) {
        requester.removeUpdates(pending);
        // Canceling removes the PendingIntent, so a later FLAG_NO_CREATE lookup for the same id
        // finds nothing.
        pending.cancel();
        success = true;
      }
    }
    return success;
  }

  @Override
  protected LocationSensorSettings newSettings() {
    return new LocationSensorSettings(this);
  }
}
