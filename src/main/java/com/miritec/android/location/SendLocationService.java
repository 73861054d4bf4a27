/*
 * Sends one location report to the server for each SEND_LOCATION intent and applies the server's
 * reply. startSendLocation packs the Location, lmode and sendActivities flag into the intent
 * extras. onHandleIntent, on the IntentService worker thread, shows an ongoing notification and
 * calls sendLocation2, which builds a geo string, a signature and a base64 JSON payload, runs the
 * request synchronously and then cancels the notification. The reply updates stored geofences, the
 * local geofence service and activity detection. recordSendResult closes any push-wakeup timing
 * that UpdateDispatch opened in the shared location_push_workflow preferences, and a wake lock
 * held from onCreate to onDestroy keeps the CPU awake while queued intents run.
 */
package com.miritec.android.location;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.LocationPutResponse;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.metrics.MetricsTracker;
import com.miritec.android.location.geofence.LocalGeofenceService;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.Analytics;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.android.shared.utils.Base64Encoder;
import com.miritec.android.shared.utils.ConnectivityUtils;
import com.miritec.android.shared.utils.Logger;
import com.miritec.android.shared.utils.NotificationBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Broadcast location updates back to the server
 */

public class SendLocationService extends IntentService {

    /**
     * Minimum gap between two displays of the updating notification: 15 × 60 × 1000 = 900000 ms,
     * that is 15 minutes.
     */
    private static final long SUBSEQUENT_FOREGROUND_NOTIFICATION_DELAY = 15 * 60 * 1000;

    // Wake lock that keeps the device awake during send.
    private PowerManager.WakeLock wakeLock;

    /**
     * Time the notification was last shown. showForegroundNotification loads it from preferences
     * and cancelForegroundNotification writes it back, so the 15-minute gap holds across service
     * instances.
     */
    private long lastNotificationTime;

    /**
     * Stays false when the feature flag is on or the device check fails, which turns both showing
     * and cancelling the notification into no-ops.
     */
    private boolean appStandbySupported;

    public SendLocationService() {
        super("SendLocationService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Acquired once per service instance and released in onDestroy, so the device stays awake
        // for every intent queued while this instance lives, not only the first.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SendLocationService");
        this.wakeLock.setReferenceCounted(true);
        this.wakeLock.acquire();

        // The foreground service notification is skipped when this feature flag is enabled.
        if (!Features.isEnabledForActiveCircle(getApplicationContext(), "turn-off-fg-notif-for-app-standby")) {
            // Check if app-standby is supported on the device
            appStandbySupported = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;  // versions M and above.
            // Below API 23, devices from one manufacturer still count as supporting app standby if
            // a specific system package is installed; getPackageInfo throws NameNotFoundException
            // when it is absent, which leaves the flag false.
            if (!appStandbySupported && Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                // this is a samsung device running API < M
                // check if it has the samsung package with the app-standby feature available.
                PackageManager packageManager = getPackageManager();
                try {
                    if (packageManager.getPackageInfo("com.samsung.android.sm", PackageManager.GET_META_DATA) != null) {
                        appStandbySupported = true;
                    }
                }
                catch (PackageManager.NameNotFoundException nnfe) {
                    // package is not installed, ignore the exception.
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the single acquire in onCreate; the notification cancel that follows also
        // persists lastNotificationTime once more.
        this.wakeLock.release();
        cancelForegroundNotification();
    }

    /**
     * Construct a location request and send it to the server
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // Null intents and intents without an action are ignored; only actions ending in
        // .location.SEND_LOCATION, as built by startSendLocation, are processed.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        // Check the intent to make sure that its being called in for what we expect
        if (intent.getAction().endsWith(".location.SEND_LOCATION")) {
            // Show, send and cancel run in order on the worker thread; because sendLocation2
            // blocks until the request completes, the notification stays up for the whole network
            // call.
            showForegroundNotification();

            sendLocation2(intent.getExtras());

            cancelForegroundNotification();
        }
    }

    /**
     * Closes a push wakeup opened by UpdateDispatch.recordPushWakeup. Only when the active flag is
     * set does it clear the flag, log the delays since the stored queue and wake times, and report
     * latency and outcome, so each wakeup is reported at most once.
     */
    private static void recordSendResult(Context context, boolean sendSucceeded) {
        SharedPreferences pushWorkflowPref = context.getSharedPreferences("location_push_workflow", MODE_PRIVATE);
        boolean pushWorkflowActive = pushWorkflowPref.getBoolean("PREF_LOC_PUSH_WORKFLOW_ACTIVE", false);

        if (pushWorkflowActive) {
            pushWorkflowPref.edit().putBoolean("PREF_LOC_PUSH_WORKFLOW_ACTIVE", false).apply();

            long currentTime = System.currentTimeMillis();

            // Missing timestamps default to 0, in which case the delta equals the whole epoch time
            // rather than a latency.
            long queuedDelta = currentTime - pushWorkflowPref.getLong("PREF_LOC_PUSH_QUEUE_REQUEST_TIME", 0);
            long locateDelta = currentTime - pushWorkflowPref.getLong("PREF_LOC_PUSH_RECEIVED_WAKE_TIME", 0);

            String debugInfo = "Epoch time = " + currentTime + ". Delta(ms) = " + queuedDelta + ". Net Delta(ms) = " + locateDelta;
            String requestResult = sendSucceeded ? "Sent request successfully. " + debugInfo : "Failed to send. " + debugInfo;
            AppLog.debugLog("DEBUG_LOG_LOC_PUSH_WORKFLOW", requestResult);

            // Truncate to tenths of a second.
            float latencyInSeconds = (locateDelta / 100L) / 10.0F;
            // Latency is locateDelta truncated to tenths of a second: 12345 ms / 100 = 123 in long
            // math, then / 10.0 = 12.3 s.
            Analytics.track("wake_up_to_send_latency", "latency", latencyInSeconds, "result", sendSucceeded ? "success" : "error");

            String eventName = sendSucceeded ? "wakeup-responded" : "wakeup-response-tx-failed";
            Analytics.track(eventName);
            Logger.i("SendLocationService", eventName);
        }
    }

    /**
     * Show the ongoing "updating" notification (only for app-standby supported devices)
     */
    private void showForegroundNotification() {
        if (!appStandbySupported) {
            Logger.i("SendLocationService", "Device doesnt support App Standby");
            return;
        }

        // With no stored value the time is 0, so the first call on a supported device always shows
        // the notification.
        SharedPreferences pref = getSharedPreferences("SendLocationServicePrefFile", Context.MODE_PRIVATE);
        lastNotificationTime = pref.getLong("PREF_LAST_FOREGROUND_SERVICE_NOTIFICATION_TIME", 0);

        long currentTime = System.currentTimeMillis();
        // Example: last shown at t and now t + 600000 ms gives 600000, which is not above 900000,
        // so nothing is shown and lastNotificationTime keeps the stored value that
        // cancelForegroundNotification writes back unchanged.
        if (SUBSEQUENT_FOREGROUND_NOTIFICATION_DELAY < (currentTime - lastNotificationTime)) {
            lastNotificationTime = currentTime;

            Logger.i("SendLocationService", "Showing foreground service notification");

            Intent intent = MainMapActivity.createIntent(this);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The pending intent opens the main map activity with FLAG_ACTIVITY_SINGLE_TOP;
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 for it.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            
            // Id 2000 is the id that cancelForegroundNotification cancels; ongoing and no
            // auto-cancel keep the notification up until that cancel.
            NotificationBuilder builder = 
            (new NotificationBuilder(this))
                .setNotificationId(2000)
                .setTitle(getString(R.string.updating))
                .setContentIntent(pendingIntent)
                .setPriority(0) // use default
                .setAction(NotificationBuilder.NotificationAction.ONGOING)
                .setAutoCancel(false)
                .setOngoing(true);
            
            builder.show();
        }
    }

    private void cancelForegroundNotification() {
        // cancel existing notification if device is supported.
        if (appStandbySupported) {
            // update the notification timer.
            SharedPreferences pref = getSharedPreferences("SendLocationServicePrefFile", Context.MODE_PRIVATE);
            // The time is saved here rather than when the notification is shown, so it reaches
            // preferences only after the send finishes or the service is destroyed.
            pref.edit().putLong("PREF_LAST_FOREGROUND_SERVICE_NOTIFICATION_TIME", lastNotificationTime).apply();
            
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(2000);
        }
    }

    /**
     * Precondition: extras is non-null and holds the location parcelable put there by
     * startSendLocation.
     */
    private void sendLocation2(Bundle extras) {
        // Read the location we want to send from the extras
        final Location location = (Location)extras.getParcelable("location");
        final String lmode = extras.getString("lmode");
        final boolean sendActivities =  extras.getBoolean("sendActivities");
        // The three internal keys are removed so the loop that copies the remaining extras into
        // the JSON payload does not include them.
        extras.remove("location");
        extras.remove("lmode");
        extras.remove("sendActivities");

        Analytics.track("location-request-sent");
        // Example: latitude 1.5, longitude 2.5, altitude 0.0, lmode "int" and accuracy 10.0 give
        // geo:1.5,2.5,0.0;lmode=int;u=10.0.
        String uncompressedMsg = "geo:" + location.getLatitude() + "," + location.getLongitude() + "," + location.getAltitude() + ";lmode=" + lmode + ";u=" + location.getAccuracy();

        final String ssid = extras.getString("ssid");
        String fenceViolation = extras.getString("fence_violation", "");
        final boolean shutdown = extras.getBoolean("shutdown", false);

        // Add a signature
        String sig = "";
        JSONObject dat = new JSONObject();
        UserContextBuilder.UserContextInput params = new UserContextBuilder.UserContextInput(location, lmode, ssid, fenceViolation, shutdown);
        // A JSONException while encoding leaves sig as the empty string, and the request is still
        // sent.
        try {
            sig = UserContextBuilder.encodeContext(params, this);
        } catch (JSONException jex) { }

        // Collect location data and the remaining extras
        AppLog.debugLog("SendLocationService", "making HTTP request to send location");
        // Exceptions while filling dat are swallowed, so the payload holds whatever fields were
        // added before the failure.
        try { 
            LocationInfoCollector.putDeviceInfo(this, location, dat, ssid);
            dat.put("fore", "0");

            // Only extras whose value is a non-empty String are copied. getString yields null for
            // other types, such as the boolean shutdown flag, so those are skipped, while ssid and
            // fence_violation pass through as fields.
            for (String key : extras.keySet()) {
                String val = extras.getString(key);
                if (!TextUtils.isEmpty(val)) {
                    dat.put(key, val);
                }
            }
        } catch (JSONException ex) { }

        // Metrics to record the request
        final io.c.d event = MetricsTracker.getInstance(this).start(MetricsTracker.MetricsEvent.LOCATION_PUT);

        // The JSON payload is sent base64-encoded alongside the plain geo string and the
        // signature; the call is executed below rather than enqueued.
        final Call<LocationPutResponse> sendCall = Life360Platform.getInterfaceNoLocationData(this).
            sendLocation(Base64Encoder.encode(dat.toString().getBytes(), 2), uncompressedMsg, sig);
        Callback<LocationPutResponse> callback =
            new Callback<LocationPutResponse>() {
                @Override
                public void onResponse(Call<LocationPutResponse> call, Response<LocationPutResponse> response) {
                    // Success requires a 2xx status and a body. A non-empty places list replaces
                    // the stored geofences and is pushed to the local geofence service, while an
                    // empty or missing list disconnects it.
                    if (response.isSuccessful() && response.body() != null) {
                        LocationPutResponse resp = response.body();
                        if (resp.places != null && resp.places.size() > 0) {
                            LocationStore2.setGeofences(SendLocationService.this, resp);
                            LocalGeofenceService.sendUpdate(SendLocationService.this, resp);
                        } else {
                            LocalGeofenceService.sendDisconnect(SendLocationService.this);
                        }

                        AppLog.info("SendLocationService", "Successfully sent location");

                        recordSendResult(SendLocationService.this, true);

                        // With sendActivities set, activity detection starts when a network is
                        // available; otherwise it is stopped and its alarm cancelled.
                        if (sendActivities) {
                            Features.update(SendLocationService.this, false);
                            if (ConnectivityUtils.isNetworkAvailable(SendLocationService.this)) {
                                ActivityDetector.getInstance(SendLocationService.this).start(0);
                            }
                            else {
                                ActivityDetector.getInstance(SendLocationService.this).stop();
                                ActivityDetector.getInstance(SendLocationService.this).cancelAlarm();
                            }
                        }

                        // Report the success metric
                        MetricsTracker.getInstance(SendLocationService.this).reportSuccess(MetricsTracker.MetricsEvent.LOCATION_PUT, event);

                        Analytics.track("location-request-send-success");
                    } else {
                        // A non-2xx status or an empty body lands here; the status code goes to
                        // analytics, and with a network present activity detection is stopped.
                        AppLog.info("SendLocationService", "Failed to send location " + response.message());

                        Analytics.track("location-request-error", "Connection", Integer.toString(response.code()));


                        recordSendResult(SendLocationService.this, false);

                        if (sendActivities && ConnectivityUtils.isNetworkAvailable(SendLocationService.this)) {
                            ActivityDetector.getInstance(SendLocationService.this).stop();
                            ActivityDetector.getInstance(SendLocationService.this).cancelAlarm();
                        }

                        // Report the error metric
                        MetricsTracker.getInstance(SendLocationService.this).reportFailure(MetricsTracker.MetricsEvent.LOCATION_PUT, event);
                    }
                }
                @Override
                public void onFailure(Call<LocationPutResponse> call, Throwable t) {
                    // Reached for IOException from execute; the analytics label uses the cause
                    // when there is one and the message otherwise.
                    AppLog.info("SendLocationService", "Failed to send location " + t.getMessage());

                    recordSendResult(SendLocationService.this, false);

                    if (t.getCause() != null) {
                        Analytics.track("location-request-error", "Connection", t.getCause().toString());
                    } else {
                        Analytics.track("location-request-error", "Connection", t.getMessage());
                    }

                    if (sendActivities && ConnectivityUtils.isNetworkAvailable(SendLocationService.this)) {
                        ActivityDetector.getInstance(SendLocationService.this).stop();
                        ActivityDetector.getInstance(SendLocationService.this).cancelAlarm();
                    }
                }
            };

        // Send synchronously so the service stays alive until the request completes
        try {
            // execute blocks the worker thread and the callback is invoked directly with its
            // result, so the response handling finishes before onHandleIntent cancels the
            // notification.
            callback.onResponse(sendCall, sendCall.execute());
        } catch (IOException e) {
            callback.onFailure(sendCall, e);
        }
    }

    /**
     * Puts sendActivities, location and lmode into the caller's bundle, which is then copied into
     * the intent, so extras must be non-null and the caller's bundle is changed.
     */
    public static void startSendLocation(final Context context, final Location location, final String lmode, Bundle extras, boolean sendActivities) {
        Intent intent = ActionIntentFactory.createIntent(context, ".location.SEND_LOCATION");
        intent.setClass(context, SendLocationService.class);
        extras.putBoolean("sendActivities", sendActivities);
        extras.putParcelable("location", location);
        extras.putString("lmode", lmode);
        intent.putExtras(extras);
        context.startService(intent);
    }
}
