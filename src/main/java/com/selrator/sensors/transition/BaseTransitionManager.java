/*
 * Shared base for requesting and removing activity transition updates through the Activity
 * Recognition client. Subclasses supply the PendingIntent that receives the updates and the sink
 * for errors, while this class owns the client and the request. connect registers the request
 * against createPendingIntent's result. disconnect rebuilds the PendingIntent, removes updates for
 * it and cancels it, so createPendingIntent must return a matching PendingIntent on every call.
 * Failures in connect are turned into an ErrorInfo and passed to onError instead of being thrown.
 */
package com.selrator.sensors.transition;

import android.app.PendingIntent;
import android.content.Context;

import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.error.ErrorInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransitionRequest;

import java.util.Map;

public abstract class BaseTransitionManager {

    protected final Context context;
    private final ActivityTransitionRequest request;
    private ActivityRecognitionClient client;

    BaseTransitionManager(Context context, ActivityTransitionRequest request) {
        // Keeps the application context so the manager does not hold on to the component passed
        // in; the client, however, is created from the context that was passed.
        this.context = context.getApplicationContext();
        this.request = request;
        client = ActivityRecognition.getClient(context);
    }


    /**
     * Picks the message in priority order: exception text first, then the connection result, then
     * a generic message. All three share the same category and code. connect passes an exception
     * message and null, so the first branch is the only one reached from this class.
     */
    private ErrorInfo buildErrorInfo(String exceptionMessage, ConnectionResult connectResult) {
        ErrorInfo error;
        CoreLogger.logDetail("TD_MGR", "onTransitionUpdatesDisconnectedOrFailed - Activity Recognition Helper : Activity Recognition Disconnected or failed!!");
        if (exceptionMessage != null) {
            CoreLogger.logDetail("TD_MGR", "onTransitionUpdatesDisconnectedOrFailed - ErrorMessage : " + "Exception: Unable to connect to Google-Play-Services" + ", ExceptionMessage - " + exceptionMessage);
            error = new ErrorInfo("ErrorGooglePlayServicesFailure", 220200, "Exception: Unable to connect to Google-Play-Services");
            error.putInfo("LocalizedDescription", exceptionMessage);

        } else if (connectResult != null) {
            String failedStatus = GoogleApiAvailability.getInstance().getErrorString(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context));
            CoreLogger.logDetail("TD_MGR", "onTransitionUpdatesDisconnectedOrFailed - ErrorMessage : Unable to connect to Google-Play-Services, GooglePlayServiceFailedStatus : " + failedStatus + ", ConnectionResult" + connectResult.toString());

            error = new ErrorInfo("ErrorGooglePlayServicesFailure", 220200, "Unable to connect to Google-Play-Services");
            error.putInfo("LocalizedDescription", failedStatus + " " + connectResult.toString());
        } else {
            error = new ErrorInfo("ErrorGooglePlayServicesFailure", 220200, "Android google play services failed. Hence trip recording will not happen.");
            if (error.getCategory() == null || error.getCode() == 0 || error.getAdditionalInfo().isEmpty()) {
                CoreLogger.logDetail("TD_MGR", "onTransitionUpdatesDisconnectedOrFailed - One of Error Category,Code or Additional Info is empty ");
            } else {
                Map<String, Object> errorValues = error.getAdditionalInfo();
                StringBuilder errorInfo = new StringBuilder();
                for (Map.Entry<String, Object> entry : errorValues.entrySet()) {
                    errorInfo.append(entry.getKey()).append(" : ").append(entry.getValue());
                }
                CoreLogger.logDetail("TD_MGR", "onTransitionUpdatesDisconnectedOrFailed - Error category is : " + error.getCategory() + "Error Code is : " + error.getCode() + " Additional Info : " + errorInfo.toString());
            }
        }
        return error;
    }

    protected abstract PendingIntent createPendingIntent(Context context);

    protected abstract void onError(ErrorInfo error);

    void connect() {
        CoreLogger.logDetail("TD_MGR", "onConnect");
        // disconnect sets client to null, so this lazy rebuild is what lets connect work again
        // after a disconnect.
        if (client == null)
            client = ActivityRecognition.getClient(context);
        try {
            client.requestActivityTransitionUpdates(request, createPendingIntent(context));
        } catch (Exception e) {
            onError(buildErrorInfo(e.getLocalizedMessage(), null));
            CoreLogger.logDetail("TD_MGR", "onConnected - Exception :" + e.getLocalizedMessage());
        }
    }

    void disconnect() {
        CoreLogger.logDetail("TD_MGR", "onDisconnect");
        PendingIntent pendingIntent = null;
        try {
            pendingIntent = createPendingIntent(context);
            if (client != null)
                client.removeActivityTransitionUpdates(pendingIntent);
        } catch (IllegalArgumentException exception) {
            CoreLogger.logDetail("TD_MGR", "onDisconnect - Exception : " + exception.getLocalizedMessage());
        }
        if (client != null)
            CoreLogger.logDetail("TD_MGR", "onDisconnect - Unregistered from Activity Transition updates!");
        // Clears the client even when removal failed, so the next connect always obtains a fresh
        // client.
        client = null;
        // Cancelling the PendingIntent invalidates it, so later broadcasts aimed at it are no
        // longer sent.
        if (pendingIntent != null)
            pendingIntent.cancel();
    }
}
