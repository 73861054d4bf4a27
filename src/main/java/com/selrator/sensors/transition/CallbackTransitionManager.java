/*
 * Delivers activity transitions to a TransitionListener through a receiver registered at runtime.
 * startTransitionUpdates asks for updates broadcast to an action scoped to the app's package, then
 * registers an in-process receiver for that action. stopTransitionUpdates removes the updates and
 * unregisters the receiver. Errors from connecting, and errors reported to the receiver, are both
 * forwarded to the listener.
 */
package com.selrator.sensors.transition;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.error.ErrorInfo;
import com.selrator.sensors.listener.TransitionListener;
import com.selrator.sensors.request.ActivityTransitionReceiver;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;

public class CallbackTransitionManager extends BaseTransitionManager {

    /**
     * The action is prefixed with the app's package name, so two apps embedding this code listen
     * on different actions.
     */
    private static final String transitionAction =
            EngineUtils.getAppPackageName() + ".motionActivitySensor.ACTIVITY_TRANSITION_DETECTED";
    private TransitionListener<ActivityTransitionResult> listener;

    public CallbackTransitionManager(Context context, ActivityTransitionRequest request, TransitionListener<ActivityTransitionResult> listener) {
        super(context, request);
        this.listener = listener;
    }

    @Override
    protected PendingIntent createPendingIntent(Context context) {
        // setPackage limits delivery to this app. FLAG_MUTABLE lets the sender add the result
        // extras that onReceive reads. Request code 4444 also appears in
        // ReceiverTransitionManager, but the intents differ (an action here, a component there),
        // so the two do not match each other.
        return PendingIntent.getBroadcast(context, 4444, new Intent(transitionAction).setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }


    public void startTransitionUpdates() {
        CoreLogger.logDetail("TC_MGR", "connect");
        super.connect();
        // API 33 and above require an export flag for runtime receivers; RECEIVER_NOT_EXPORTED
        // keeps other apps from sending to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(receiver, new IntentFilter(transitionAction), Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(receiver, new IntentFilter(transitionAction));

    }

    // Forwards transition broadcasts and errors to the listener
    private ActivityTransitionReceiver receiver = new ActivityTransitionReceiver() {
        @Override
        public void onError(ErrorInfo errorInfo) {
            CoreLogger.logTagged("TC_MGR", "onError", String.valueOf(errorInfo.getCode()));
            listener.onError(errorInfo);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a transition result are ignored.
            if (ActivityTransitionResult.hasResult(intent))
                listener.onResult(ActivityTransitionResult.extractResult(intent));
        }
    };

    @Override
    protected void onError(ErrorInfo errorInfo) {
        // With a null listener the error is only logged.
        if (listener != null)
            listener.onError(errorInfo);
        else
            CoreLogger.logTagged("TC_MGR", "onError - " + errorInfo.getCode(), "SensorListener is null.");
    }


    public void stopTransitionUpdates() {
        CoreLogger.logDetail("TC_MGR", "disconnect");
        super.disconnect();
        try {
            // unregisterReceiver throws when the receiver was never registered; the catch makes
            // stop safe to call without a prior start.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            CoreLogger.logTagged("TC_MGR", "disconnect : Exception -", e.getLocalizedMessage());
        }
    }
}
