package com.miritec.android.sensorframework.fused;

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
import com.miritec.android.sensorframework.SensorSettings;
import com.miritec.android.sensorframework.UpdateRequester;
import com.miritec.android.sensorframework.broadcast.ComponentIntents;
import com.miritec.android.sensorframework.broadcast.ContextReceiverRegistry;
import com.miritec.android.sensorframework.broadcast.ReceiverRegistry;
import com.miritec.android.sensorframework.location.LocationEventData;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Sensor interface provided to access the Google Play Services FusedLocationProvider.
 * Devices without Google Play Services will not be able to send sensor requests for this data.
 */
public class FusedLocationSensor extends SensorController {

    /**
     * Tag.
     */
    private static final String TAG = "";

    /**
     * Action string for the Intent that's used to handle location updates.
     */
    protected static final String BROADCAST_NOTIFICATION_ACTION =
            "com.miritec.android.sensorframework.action.FUSED_LOCATION_UPDATE";

    /**
     * Keys for intent contents.
     */
    protected static final String EXTRA_COMPONENT_ID = "EXTRA_COMPONENT_ID";
    protected static final String EXTRA_PID = "EXTRA_PID";
    protected static final String EXTRA_LOCATION = "EXTRA_LOCATION";

    /**
     * Application context used to create the pending intents for location updates.
     */
    private Context context;

    /**
     * The receiver for incoming location updates so we can forward them to the sensor's listeners.
     */
    private LocationUpdateReceiver updater;

    /**
     * Registers and unregisters the receiver for location update broadcasts.
     */
    private ReceiverRegistry registrar;

    /**
     * Sets up Location Services.
     *
     * @param context Application context.
     */
    public FusedLocationSensor(Context context, SensorComponentManager manager) {
        this(context, manager, new FusedLocationUpdater(context));
    }

    public FusedLocationSensor(Context context, SensorComponentManager manager,
                               UpdateRequester<PendingIntent> updateRequester) {
        this(context, manager, updateRequester, new ContextReceiverRegistry(context));
    }

    public FusedLocationSensor(Context context, SensorComponentManager manager,
                               UpdateRequester<PendingIntent> updateRequester,
                               ReceiverRegistry receiverRegistry) {
        super(manager, updateRequester, FusedLocationConfig.class);
        this.context = context.getApplicationContext();
        this.registrar = receiverRegistry;
    }

    @Override
    protected SensorSettings newSettings() {
        return newConfig();
    }

    @Override
    protected boolean startSensor(SensorSettings config) {
        return startLocationUpdates((FusedLocationConfig)config);
    }

    @Override
    protected boolean stopSensor(SensorSettings config) {
        return stopLocationUpdates((FusedLocationConfig)config);
    }

    @Override
    protected void onPropertyChanged(SensorSettings config, String propertyName, Object propertyValue) {
        handleOptionChanged((FusedLocationConfig)config, propertyName, propertyValue);
    }

    /**
     * Deliver location event data to appropriate listeners.
     *
     * Only called from {@link LocationUpdateReceiver}.
     *
     * @param data Data to deliver.
     */
    void deliverLocation(LocationEventData data, int componentId) {
        Collection<FusedLocationConfig> configs = getComponents();

        if (configs != null) {
            FusedLocationConfig config = (FusedLocationConfig)getComponent(componentId);

            if (config != null) {
                if (config.isActive()) {
                    try {
                        config.dispatchData(data);
                    } catch (Exception e) {
                        Logger.logError(TAG, e);
                        final SensorErrorData errorData =
                                new SensorErrorData("Error processing data", e);
                    }
                }
            } else {
                synchronized(configs) {
                    for (FusedLocationConfig settings : configs) {
                        if (settings.isActive()) {
                            try {
                                settings.dispatchData(data);
                            } catch (Exception e) {
                                Logger.logError(TAG, e);
                                final SensorErrorData errorData =
                                        new SensorErrorData("Error processing data", e);
                            }
                        }
                    }
                }

                cancelPendingUpdates(componentId);
            }
        }
    }

    @Override
    public void release() {
        // Kill references
        if (context != null) {
            context = null;
        }

        // Kill our Receiver
        if (updater != null) {
            if (registrar != null) {
                registrar.unregisterReceiver(updater);
            }
            updater = null;
        }

        // Kill our Registrar
        if (registrar != null) {
            registrar = null;
        }
    }

    protected FusedLocationConfig newConfig() {
        return new FusedLocationConfig(this);
    }

    protected void handleOptionChanged(FusedLocationConfig config, String propertyName,
                                       Object propertyValue) {
        if (config.isActive()) {
            if ("interval".equals(propertyName)
                    || "fastInterval".equals(propertyName)
                    || "priority".equals(propertyName)
                    || "waitTime".equals(propertyName)
                    || "duration".equals(propertyName)) {
                restartSensor(config);
            }
        }
    }

    protected boolean startLocationUpdates(FusedLocationConfig config) {
        UpdateRequester<PendingIntent> updateRequester = getUpdateRequester();

        if (context != null && updateRequester != null && registrar != null) {
            // Create a pending intent / broadcast receiver to get the updates
            PendingIntent pipe = ComponentIntents.createComponentIntent(context, config.getComponentId(),
                    FusedLocationUpdateBroadcastReceiver.class);

            if (pipe != null) {
                Map<String, Object> optionals = new HashMap<>(5);
                optionals.put("interval", config.getInterval());
                optionals.put("priority", config.getPriority());
                optionals.put("duration", config.getDuration());
                optionals.put("fastInterval", config.getFastInterval());
                optionals.put("waitTime", config.getWaitTime());

                // Request updates, hand it the pipe
                updateRequester.requestUpdates(pipe, optionals);

                // If this request "activates" the sensor
                if (getActiveCount() == 0) {
                    if (updater == null) {
                        updater = new LocationUpdateReceiver(this);
                    }

                    // Add registration for location updates broadcast
                    registrar.registerReceiver(updater,
                            new IntentFilter(BROADCAST_NOTIFICATION_ACTION));
                }

                return true;
            }
        }

        return false;
    }

    protected boolean stopLocationUpdates(FusedLocationConfig config) {
        // Try to cancel location updates
        if (registrar != null && cancelPendingUpdates(config.getComponentId())) {
            // If this is the last one, unregister receiver
            if (getActiveCount() == 1 && updater != null) {
                registrar.unregisterReceiver(updater);
            }

            return true;
        }

        return false;
    }

    /**
     * Cancel updates for this callee.
     *
     * @param componentId Id of the sensor component to flush.
     * @return true if we were able to cancel locations updates for this callee. false, otherwise.
     */
    boolean cancelPendingUpdates(int componentId) {
        UpdateRequester<PendingIntent> updateRequester = getUpdateRequester();

        if (context != null && updateRequester != null) {
            // Find the pipeline for our desired component
            PendingIntent pipe = ComponentIntents.createComponentIntent(context, componentId,
                    FusedLocationUpdateBroadcastReceiver.class,
                    PendingIntent.FLAG_NO_CREATE);

            if (pipe != null) {
                // Cancel any pending requests
                updateRequester.removeUpdates(pipe);
                pipe.cancel();

                return true;
            }
        }

        return false;
    }

    // Just pulls the interesting bits out of the Broadcast made by the BroadcastReceiver that
    // parses the GMSCore Intent passed to it from the Google Api Services classes.
    static class LocationUpdateReceiver extends BroadcastReceiver {

        // Reference to the parent sensor so we can access package-private methods through it.
        FusedLocationSensor sensor;

        LocationUpdateReceiver(FusedLocationSensor sensor) {
            this.sensor = sensor;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // If we don't have a sensor reference or the intent isn't what we expect to see,
            // do nothing
            if (sensor == null
                    || !intent.hasExtra(EXTRA_LOCATION)
                    || !intent.hasExtra(EXTRA_COMPONENT_ID)
                    || !intent.hasExtra(EXTRA_PID)
                    || intent.getIntExtra(EXTRA_PID, 0) != Process.myPid()) {
                return;
            }

            Location location = intent.getParcelableExtra(FusedLocationSensor.EXTRA_LOCATION);
            int componentId = intent.getIntExtra(FusedLocationSensor.EXTRA_COMPONENT_ID, 0);

            // Wrap the location in an event data object for the delivery
            sensor.deliverLocation(new LocationEventData(location), componentId);
        }
    }
}
