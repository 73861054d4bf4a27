/*
 * Drives Play Services activity recognition for many settings components through a PendingIntent
 * per component id. startUpdates requests updates with a broadcast PendingIntent aimed at
 * ActivityUpdateBroadcastReceiver. That receiver rebroadcasts the result inside the app, where one
 * shared in-process ActivityBroadcastReceiver checks the process id. The result then reaches
 * dispatchResult, which delivers it to the matching active component. Otherwise it goes to every
 * active component and the stray id's updates are cancelled. The shared receiver is registered
 * while getActiveCount is zero and unregistered while it is one. release drops the context and
 * registry, after which startUpdates and stopUpdates return false.
 */
package com.miritec.android.sensorframework.activity;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import com.google.android.gms.location.ActivityRecognitionResult;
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

/**
 * Activity recognition sensor.
 */
public class ActivitySensor extends SensorController<ActivityUpdateSensorData, ActivityResultEventData, PendingIntent> {

    /**
     * Log tag passed to Logger.logError when dispatching to a component throws.
     */
    final static String TAG = "";

    private Context context;
    private ReceiverRegistry receiverRegistry;
    /**
     * A single receiver shared by all components; created lazily in startUpdates and discarded in
     * release.
     */
    private ActivityBroadcastReceiver receiver;

    public ActivitySensor(Context context, SensorComponentManager manager) {
        this(context, manager, new ActivityUpdateRequester(context));
    }

    public ActivitySensor(Context context, SensorComponentManager manager, UpdateRequester<PendingIntent> updateRequester) {
        this(context, manager, updateRequester, new ContextReceiverRegistry(context));
    }

    public ActivitySensor(Context context, SensorComponentManager manager, UpdateRequester<PendingIntent> updateRequester, ReceiverRegistry receiverRegistry) {
        super(manager, updateRequester, ActivityUpdateSensorData.class);
        // The application context is kept, so the sensor does not hold on to a shorter-lived
        // Activity or Service context.
        this.context = context.getApplicationContext();
        this.receiverRegistry = receiverRegistry;
    }

    @Override
    protected ActivityUpdateSensorData newSettings() {
        return new ActivityUpdateSensorData(this);
    }

    @Override
    protected void onPropertyChanged(ActivityUpdateSensorData component, String propertyName, Object propertyValue) {
        // Every property change is routed here; onDetectionIntervalChanged ignores names other
        // than the detection interval.
        onDetectionIntervalChanged(component, propertyName, propertyValue);
    }

    @Override
    protected boolean startSensor(ActivityUpdateSensorData component) {
        return startUpdates(component);
    }

    @Override
    protected boolean stopSensor(ActivityUpdateSensorData component) {
        return stopUpdates(component);
    }

    protected void onDetectionIntervalChanged(ActivityUpdateSensorData component, String propertyName, Object propertyValue) {
        // Inactive components just keep the new value, which startUpdates reads the next time they
        // start.
        if (component.isActive() && ActivityUpdateSensorData.PROP_DETECTION_INTERVAL.equals(propertyName)) {
            restartSensor(component);
        }
    }

    /**
     * Returns false if release has run, if a requester or registry is missing, or if no
     * PendingIntent could be made. In those cases nothing is requested.
     */
    protected boolean startUpdates(ActivityUpdateSensorData component) {
        Context localContext = this.context;
        PendingIntent callback = null;
        boolean result = false;
        UpdateRequester<PendingIntent> requester = getUpdateRequester();
        ReceiverRegistry localReceiverRegistry = receiverRegistry;
        if (null != localContext && null != requester && null != localReceiverRegistry) {
            // Uses FLAG_UPDATE_CURRENT, so a restart for the same component id reuses and
            // refreshes one PendingIntent instead of creating a second.
            callback = ComponentIntents.createComponentIntent(localContext, component.getComponentId(), ActivityUpdateBroadcastReceiver.class);
            if (null != callback) {
                // Request AR updates
                Map<String, Object> params = new HashMap<>(1);
                // The interval is autoboxed to Long, which is the type ActivityUpdateRequester
                // casts the value back to.
                params.put(ActivityUpdateSensorData.PROP_DETECTION_INTERVAL, component.getDetectionIntervalMillis());
                requester.requestUpdates(callback, params);

                // Register broadcast receiver if not already registered.
                if (getActiveCount() == 0) {
                    if (null == receiver) {
                        receiver = new ActivityBroadcastReceiver(this);
                    }
                    BroadcastReceiver localReceiver = receiver;
                    if (null != localReceiver) {
                        localReceiverRegistry.registerReceiver(localReceiver,
                            new IntentFilter(ActivitySensor.ACTION_ACTIVITY_UPDATE));
                    }
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns false when the registry is gone or no PendingIntent exists for this component id,
     * and then leaves the receiver untouched.
     */
    protected boolean stopUpdates(ActivityUpdateSensorData component) {
        boolean result = false;
        ReceiverRegistry localReceiverRegistry = receiverRegistry;
        if (null != localReceiverRegistry) {
            if (cancelUpdates(component.getComponentId())) {
                BroadcastReceiver localReceiver = receiver;
                // A count of one means the component being stopped is the last active one, so the
                // shared receiver is no longer needed.
                if (getActiveCount() == 1 && null != localReceiver) {
                    localReceiverRegistry.unregisterReceiver(localReceiver);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * FLAG_NO_CREATE makes the lookup return null when no matching PendingIntent exists, so
     * nothing is created just to be cancelled.
     */
    boolean cancelUpdates(int componentId) {
        Context localContext = this.context;
        boolean result = false;
        PendingIntent callback = null;
        UpdateRequester<PendingIntent> requester = getUpdateRequester();

        if (null != localContext && null != requester) {
            callback = ComponentIntents.createComponentIntent(localContext, componentId, ActivityUpdateBroadcastReceiver.class, PendingIntent.FLAG_NO_CREATE);
            if (null != callback) {
                // Cancel AR updates
                requester.removeUpdates(callback);
                // Cancelling the PendingIntent itself makes later FLAG_NO_CREATE lookups for this
                // id return null, so a second cancel reports false.
                callback.cancel();
                result = true;
            }
        }
        return result;
    }

    /**
     * Exceptions from a component's dispatchData are logged per component, so one failing
     * component does not stop delivery to the rest.
     */
    void dispatchResult(ActivityResultEventData data, int componentId) {
        Collection<ActivityUpdateSensorData> components = getComponents();
        if (null != components) {
            // Send update to specific component.
            ActivityUpdateSensorData component = getComponent(componentId);
            if (null != component) {
                if (component.isActive()) {
                    try {
                        component.dispatchData(data);
                    } catch (Exception e) {
                        Logger.logError(TAG, e);
                        new SensorErrorData("Error processing data", e);
                    }
                }
            } else { // Dispatch data to all active components when the destination component is unknown.

                // Locks the component collection for the loop, so any code that changes it while
                // holding the same lock cannot run mid-iteration.
                synchronized (components) {
                    for (ActivityUpdateSensorData cmp : components) {
                        if (cmp.isActive()) {
                            try {
                                cmp.dispatchData(data);
                            } catch (Exception e) {
                                Logger.logError(TAG, e);
                                new SensorErrorData("Error processing data", e);
                            }
                        }
                    }
                }
                // Cancel updates for the component id, since it is unknown to the controller
                cancelUpdates(componentId);
            }
        }
    }

    @Override
    public void release() {
        // Clearing context makes later startUpdates and cancelUpdates calls return false instead
        // of issuing requests.
        if (null != context) {
            context = null;
        }
        if (null != receiver) {
            if (null != receiverRegistry) {
                // ContextReceiverRegistry ignores the exception raised when the receiver was
                // already unregistered, so this call is harmless after the last stopUpdates.
                receiverRegistry.unregisterReceiver(receiver);
            }
            receiver = null;
        }

        if (null != receiverRegistry) {
            receiverRegistry = null;
        }
    }

    /**
     * Static nested class, so it refers to the sensor only through its field and not through an
     * implicit outer reference.
     */
    static class ActivityBroadcastReceiver extends BroadcastReceiver {

        ActivitySensor activitySensor;

        ActivityBroadcastReceiver(ActivitySensor activitySensor) {
            this.activitySensor = activitySensor;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops broadcasts that lack any extra or carry another process id, so results meant
            // for another process do not reach this sensor's components.
            if (null != activitySensor &&
                    intent.hasExtra(EXTRA_ACTIVITY_RECOGNITION_RESULT) &&
                    intent.hasExtra(EXTRA_COMPONENT_ID) &&
                    intent.hasExtra(EXTRA_PID) &&
                    (intent.getIntExtra(EXTRA_PID, 0) == Process.myPid())) {
                ActivityRecognitionResult result = intent
                        .getParcelableExtra(EXTRA_ACTIVITY_RECOGNITION_RESULT);
                // The hasExtra check above makes the default of 0 unreachable here.
                int componentId = intent.getIntExtra(EXTRA_COMPONENT_ID, 0);
                activitySensor.dispatchResult(new ActivityResultEventData(result), componentId);
            }
        }
    }

    /**
     * Intent action and extra keys shared by ActivityUpdateBroadcastReceiver, which sends them,
     * and ActivityBroadcastReceiver, which reads them.
     */
    static final String ACTION_ACTIVITY_UPDATE = "com.miritec.android.sensorframework.action.ACTIVITY_UPDATE";
    static final String EXTRA_ACTIVITY_RECOGNITION_RESULT = "EXTRA_ACTIVITY_RECOGNITION_RESULT";
    static final String EXTRA_COMPONENT_ID = "EXTRA_COMPONENT_ID";
    static final String EXTRA_PID = "EXTRA_PID";
}
