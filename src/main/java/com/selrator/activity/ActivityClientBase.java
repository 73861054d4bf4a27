/*
 * Connects a GoogleApiClient with the Activity Recognition API and, once connected, asks for
 * activity updates at a fixed interval, delivered through a PendingIntent that each subclass
 * builds. startClient must come first; the connection callback then requests the updates. Any
 * connection failure, rejected request or thrown exception is turned into an ErrorInfo by
 * buildError and passed to the subclass's onError. stopClient builds the same PendingIntent again
 * to remove the updates, detaches the callbacks, disconnects, clears the client so a later
 * startClient builds a new one, and cancels the PendingIntent.
 */
package com.selrator.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.error.ErrorInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.Map;

/**
 * Base class for Location client (Activity Recognition)
 * It will make connection to GoogleApiClient and request Activity updates
 */
public abstract class ActivityClientBase {
    /**
     * Built lazily by startClient and set back to null by stopClient; null means no connection has
     * been started since the last stop.
     */
    private GoogleApiClient client;

    /**
     * interval to get Activity updates
     */
    private final long activityDetectionInterval;
    protected final Context context;

    ActivityClientBase(final Context context, long activityDetectionInterval) {
        // Keeps the application context so this object does not hold on to an Activity; every Play
        // services call and PendingIntent here uses it.
        this.context = context.getApplicationContext();
        this.activityDetectionInterval = activityDetectionInterval;
    }

    /**
     * delegate listener for Client connection
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            CoreLogger.logDetail("A_MGR_B", "onConnected - Activity Recognition Helper : Google Play Service Connected");

            // Updates can only be requested once connected. Errors arrive two ways: the Task's
            // failure listener handles an asynchronous rejection, while the catch handles
            // exceptions thrown while building the request, such as a subclass's
            // createPendingIntent refusing a null receiver. Both pass a message, so buildError
            // takes its first branch.
            try {
                ActivityRecognition.getClient(context)
                        .requestActivityUpdates(activityDetectionInterval, createPendingIntent(context))
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                onError(buildError(e.getLocalizedMessage(), null));
                                CoreLogger.logDetail("A_MGR_B", "onConnected - Failure :" + e.getLocalizedMessage());
                            }
                        });
            } catch (Exception e) {
                onError(buildError(e.getLocalizedMessage(), null));
                CoreLogger.logDetail("A_MGR_B", "onConnected - Exception :" + e.getLocalizedMessage());
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // A suspension is only logged; no error is reported and updates are not requested
            // again here.
            CoreLogger.logDetail("A_MGR_B", "onConnectionSuspended - Activity Recognition Helper : Google Play Service Connection Suspended");

        }
    };

    /**
     * delegate listener for Connection failure
     */
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // Passes no message, so buildError takes its ConnectionResult branch.
            onError(buildError(null, connectionResult));
        }
    };

    /**
     * Picks its branch in order: a non-null message wins, then a non-null ConnectionResult, else a
     * generic error. Every branch uses category ErrorGooglePlayServicesFailure and code 220200.
     */
    private ErrorInfo buildError(String errorMessage, ConnectionResult connectionResult) {
        CoreLogger.logDetail("A_MGR_B", "onActivityRecognitionDisconnectedOrFailed - Activity Recognition Helper : Activity Recognition Disconnected or failed!!");
        ErrorInfo errorInfo;
        if (errorMessage != null) {

            CoreLogger.logDetail("A_MGR_B", "onActivityRecognitionDisconnectedOrFailed - ErrorMessage : " + "Exception: Unable to connect to Google-Play-Services" + ", ExceptionMessage - exceptionMessage");

            errorInfo = new ErrorInfo("ErrorGooglePlayServicesFailure", 220200, "Exception: Unable to connect to Google-Play-Services");
            // Replaces the description set by the constructor, since both use the
            // LocalizedDescription key.
            errorInfo.putInfo("LocalizedDescription", errorMessage);
        } else if (connectionResult != null) {
            // Asks Play services for its current availability status on this device and turns that
            // status code into readable text, which goes into the description together with the
            // ConnectionResult.
            String GooglePlayServiceFailedStatus = GoogleApiAvailability.getInstance()
                    .getErrorString(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context));
            CoreLogger.logDetail("A_MGR_B", "onActivityRecognitionDisconnectedOrFailed - ErrorMessage : Unable to connect to Google-Play-Services, GooglePlayServiceFailedStatus : " + GooglePlayServiceFailedStatus + ", ConnectionResult" + connectionResult.toString());
            errorInfo = new ErrorInfo("ErrorGooglePlayServicesFailure", 220200, "Unable to connect to Google-Play-Services");
            errorInfo.putInfo("LocalizedDescription", GooglePlayServiceFailedStatus + " " + connectionResult.toString());
        } else {
            errorInfo = new ErrorInfo("ErrorGooglePlayServicesFailure",220200,"Android google play services failed. Hence trip recording will not happen.");

            // With the values just given to the constructor, the category is set, the code is
            // 220200 and the map already holds LocalizedDescription, so the detailed log is
            // written.
            if (errorInfo.getCategory() != null && errorInfo.getCode() != 0 && !errorInfo.getAdditionalInfo().isEmpty()) {
                StringBuilder errorAdditionalInfo = new StringBuilder();
                for (Map.Entry<String, Object> entry : errorInfo.getAdditionalInfo().entrySet()) {
                    errorAdditionalInfo.append(entry.getKey()).append(" : ").append(entry.getValue());
                }
                CoreLogger.logDetail("A_MGR_B", "onActivityRecognitionDisconnectedOrFailed - Error category is : " + errorInfo.getCategory() + "Error Code is : " + errorInfo.getCode() + " Additional Info : " + errorAdditionalInfo.toString());
            } else
                CoreLogger.logDetail("A_MGR_B", "onActivityRecognitionDisconnectedOrFailed - One of Error Category,Code or Additional Info is empty ");
        }
        return errorInfo;
    }

    /**
     * Must return a matching intent each time it is called with the same context, because
     * stopClient builds it again to find and remove the registered updates.
     */
    abstract protected PendingIntent createPendingIntent(Context context);

    /**
     * Report error during setup
     *
     * @param errorInfo the error details
     */
    abstract protected void onError(ErrorInfo errorInfo);

    /**
     * Establish Connection with Google Play services and register for ActivityUpdates
     */
    void startClient() {
        CoreLogger.logDetail("A_MGR_B", "onConnect");
        // An existing client is reused, so the callbacks are attached only once per client.
        if (client == null) {
            client = new GoogleApiClient.Builder(context)
                    .addApi(ActivityRecognition.API)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .build();
        }

        client.connect();
    }

    /**
     * Unregister from ActivityUpdates and close connection with Google Play services
     */
    void stopClient() {
        CoreLogger.logDetail("A_MGR_B", "onDisconnect");
        PendingIntent pendingIntent = null;

        try {
            // removeActivityUpdates needs a PendingIntent equal to the registered one to find the
            // registration. An IllegalArgumentException from the subclass leaves it null, and the
            // rest of the teardown still runs.
            pendingIntent = createPendingIntent(context);
            ActivityRecognition.getClient(context).removeActivityUpdates(pendingIntent);
        } catch (IllegalArgumentException e) {
            CoreLogger.logDetail("A_MGR_B", "onDisconnect - Exception : " + e.getLocalizedMessage());
        }

        if (client != null) {
            CoreLogger.logDetail("A_MGR_B", "onDisconnect - Unregister from Activity Recognition!!");
            // Callbacks are detached before disconnecting so the client no longer calls back into
            // this object; the finally block disconnects even if checking or removing them throws
            // IllegalStateException.
            if (client.isConnected()) {
                try {
                    if (client.isConnectionCallbacksRegistered(connectionCallbacks)) {
                        client.unregisterConnectionCallbacks(connectionCallbacks);
                    }
                    if (client.isConnectionFailedListenerRegistered(connectionFailedListener)) {
                        client.unregisterConnectionFailedListener(connectionFailedListener);
                    }
                } catch (IllegalStateException e) {
                    CoreLogger.logDetail("A_MGR_B", "onDisconnect - Exception" + e.getLocalizedMessage());
                } finally {
                    client.disconnect();
                }
            } else {
                client.disconnect();
            }
        }
        // Cleared even when already null, so the next startClient builds a fresh client with the
        // callbacks attached again.
        client = null;
        // Cancelling last means the intent can no longer be sent once the updates have been
        // removed.
        if (pendingIntent != null)
            pendingIntent.cancel();
    }

}
