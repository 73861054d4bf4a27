/*
 * Runs activity transition requests as sensor components, each subscribing its own PendingIntent,
 * keyed by component id, for Play Services updates. startSensor creates that intent, asks the
 * update requester to subscribe it, and registers one shared result receiver when no request is
 * active yet. stopSensor cancels the intent and unregisters the shared receiver depending on the
 * active count. Play Services results reach ActivityTransitionUpdateBroadcastReceiver, which
 * rebroadcasts them inside the package to the shared receiver, and that receiver calls
 * dispatchResult to hand them to requests. After release clears the context, starting fails.
 */
package com.miritec.android.sensorframework.activity_transition;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.location.ActivityTransitionResult;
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
 * Manages collection of detected activity transition data by directly requesting updates from the Google Play
 * Services API.
 */
public class ActivityTransitionSensor extends SensorController<ActivityTransitionSensorRequest, ActivityTransitionResultEventData, PendingIntent> {

    static final String TAG = "";

    private ReceiverRegistry broadcastRegistrar;

    private Context context;
    private ActivityTransitionResultReceiver resultReceiver;

    public ActivityTransitionSensor(Context context, SensorComponentManager componentManager) {
        this(context, componentManager, new ActivityTransitionRequester(context));
    }

    public ActivityTransitionSensor(Context context, SensorComponentManager componentManager, UpdateRequester<PendingIntent> updateRequester) {
        this(context, componentManager, updateRequester, new ContextReceiverRegistry(context));
    }

    public ActivityTransitionSensor(Context context, SensorComponentManager componentManager, UpdateRequester<PendingIntent> updateRequester, ReceiverRegistry registrar) {
        super(componentManager, updateRequester, ActivityTransitionSensorRequest.class);
        // Keeps the application context rather than the caller's, so the sensor does not hold on
        // to the activity or service that created it.
        this.context = context.getApplicationContext();
        this.broadcastRegistrar = registrar;
    }

    @Override
    protected ActivityTransitionSensorRequest newSettings() {
        return new ActivityTransitionSensorRequest(this);
    }

    @Override
    protected void onPropertyChanged(ActivityTransitionSensorRequest request, String propertyName, Object value) {
        // handle property changes
        if (request.isActive() && "activityTransitionRequest".equals(propertyName)) {
            restartSensor(request);
        }
    }

    @Override
    protected boolean startSensor(ActivityTransitionSensorRequest request) {
        UpdateRequester<PendingIntent> updateRequester = getUpdateRequester();
        // Start listening to activity transition updates
        if (this.context != null && updateRequester != null && this.broadcastRegistrar != null) {
            // Create the PendingIntent for this listener
            PendingIntent callbackIntent = ComponentIntents.createComponentIntent(this.context, request.getComponentId(), ActivityTransitionUpdateBroadcastReceiver.class);
            if (callbackIntent != null) {
                Map<String, Object> tags = new HashMap<>(1);
                // This key must match the one ActivityTransitionRequester reads, or the requester
                // skips the subscription without any signal.
                tags.put("activityTransitionRequest", request.getActivityTransitionRequest());
                // Attempt to subscribe to activity updates
                updateRequester.requestUpdates(callbackIntent, tags);
                // See if we need to register the result receiver.
                if (getActiveCount() == 0) {
                    // The listener is the first one getting set up, so we must register our broadcast receiver
                    // in order to receive activity transition updates.
                    if (this.resultReceiver == null) {
                        // The receiver is created once and reused across later start and stop
                        // cycles, because stopSensor unregisters it without clearing the field.
                        this.resultReceiver = new ActivityTransitionResultReceiver(this);
                    }
                    this.broadcastRegistrar.registerReceiver(this.resultReceiver, new IntentFilter("com.miritec.android.sensorframework.action.ACTION_ACTIVITY_TRANSITION_UPDATE"));
                }
                // Returns true once the intent exists, whether or not the requester actually
                // subscribed, because requestUpdates reports no result.
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean stopSensor(ActivityTransitionSensorRequest request) {
        boolean stopped = false;
        if (this.broadcastRegistrar != null) {
            // cancelUpdates returns false when no PendingIntent exists for the component id. In
            // that case the request is reported as not stopped and the receiver stays registered.
            if (cancelUpdates(request.getComponentId())) {
                // Unregisters only when the active count is 1, pairing with the zero-count
                // registration in startSensor. With more active requests, the shared receiver
                // stays registered.
                if (getActiveCount() == 1 && this.resultReceiver != null) {
                    this.broadcastRegistrar.unregisterReceiver(this.resultReceiver);
                }
                stopped = true;
            }
        }
        return stopped;
    }

    boolean cancelUpdates(int requestId) {
        UpdateRequester<PendingIntent> updateRequester = getUpdateRequester();
        if (this.context != null && updateRequester != null) {
            // Look up the existing PendingIntent for this listener
            PendingIntent callbackIntent = ComponentIntents.createComponentIntent(this.context, requestId, ActivityTransitionUpdateBroadcastReceiver.class, PendingIntent.FLAG_NO_CREATE);
            if (callbackIntent != null) {
                // There's still a valid pending intent for the componentId being removed.
                // Attempt to un-subscribe it from activity updates
                updateRequester.removeUpdates(callbackIntent);
                // Cancel the PendingIntent
                callbackIntent.cancel();
                return true;
            }
        }
        return false;
    }

    /**
     * Delivers a result either to the single request with the given component id or, when no
     * request has that id, to every active request. Inactive requests get nothing. A dispatch
     * failure is logged and, when sending to all requests, does not stop delivery to the rest.
     */
    void dispatchResult(ActivityTransitionResultEventData result, int componentId) {
        Collection<ActivityTransitionSensorRequest> requests = getComponents();
        if (requests != null) {
            ActivityTransitionSensorRequest request = getComponent(componentId);
            if (request != null) {
                // Dispatch the result only to the specified request (if it is enabled)
                if (request.isActive()) {
                    try {
                        request.dispatchData(result);
                    } catch (Exception ex) {
                        Logger.logError(ActivityTransitionSensor.TAG, ex);
                        // The error data is created but not dispatched.
                        new SensorErrorData("Error processing data", ex);
                    }
                }
            } else {
                // Dispatch the result to all enabled requests
                synchronized (requests) {
                    for (ActivityTransitionSensorRequest connection : requests) {
                        if (connection.isActive()) {
                            try {
                                connection.dispatchData(result);
                            } catch (Exception ex) {
                                // Report error
                                Logger.logError(ActivityTransitionSensor.TAG, ex);
                                // The error data is created but not dispatched.
                                new SensorErrorData("Error processing data", ex);
                            }
                        }
                    }
                }
                // No request matches this component id, so cancel its updates.
                cancelUpdates(componentId);
            }
        }
    }

    @Override
    public void release() {
        // With the context cleared, later startSensor and cancelUpdates calls return false.
        if (this.context != null) {
            this.context = null;
        }
        if (this.resultReceiver != null) {
            if (this.broadcastRegistrar != null) {
                // Unregisters through the registrar before that reference is cleared below, since
                // a null registrar could no longer remove the receiver.
                this.broadcastRegistrar.unregisterReceiver(this.resultReceiver);
            }
            this.resultReceiver = null;
        }
        if (this.broadcastRegistrar != null) {
            this.broadcastRegistrar = null;
        }
    }

    /**
     * Receives the in-package rebroadcast from ActivityTransitionUpdateBroadcastReceiver and
     * passes each result to the owning sensor's dispatchResult.
     */
    static class ActivityTransitionResultReceiver extends BroadcastReceiver {

        ActivityTransitionSensor activityTransitionSensor;

        ActivityTransitionResultReceiver(ActivityTransitionSensor sensor) {
            this.activityTransitionSensor = sensor;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (this.activityTransitionSensor != null) {
                // If any of the three extras is missing, the broadcast is ignored.
                if (intent.hasExtra("EXTRA_ACTIVITY_TRANSITION_RESULT")
                        && intent.hasExtra("EXTRA_COMPONENT_ID")
                        && intent.hasExtra("EXTRA_PID")) {
                    int pid = intent.getIntExtra("EXTRA_PID", 0);
                    // Broadcasts carrying another process id are dropped, so a result reaches only
                    // the sensor in the process whose id was sent with the intent.
                    if (pid == android.os.Process.myPid()) {
                        ActivityTransitionResult result = intent.getParcelableExtra("EXTRA_ACTIVITY_TRANSITION_RESULT");
                        int componentId = intent.getIntExtra("EXTRA_COMPONENT_ID", 0);
                        this.activityTransitionSensor.dispatchResult(new ActivityTransitionResultEventData(result), componentId);
                    }
                }
            }
        }
    }
}
