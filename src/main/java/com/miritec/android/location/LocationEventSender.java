/*
 * Runs location uploads on the IntentService worker thread: enqueueSend packs a location, its mode
 * and extra strings into a SEND_LOCATION intent, and onHandleIntent passes the extras to
 * sendLocation2. sendLocation2 drops the point when too many unauthorized errors have been counted
 * or when the point is stale or dated in the future. Otherwise it builds a geo string plus two
 * encoded context payloads and executes the request synchronously. The response then drives
 * geofence updates, the activity detector, the smart real-time response flag and metrics. A wake
 * lock is held from onCreate until onDestroy, so the device stays awake while queued intents are
 * processed.
 */
package com.miritec.android.location;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.miritec.android.core.WakeLockWrapper;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.LocationPutResponse;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.geofence.LocalGeofenceService;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.ApiErrorCounter;
import com.miritec.android.shared.utils.Base64Encoder;
import com.miritec.android.shared.utils.ConnectivityUtils;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.android.shared.utils.Metrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This service is responsible for sending the location update to the server and processing the
 * response.
 */
public class LocationEventSender extends IntentService {

    /**
     * Created and acquired in onCreate and released in onDestroy, so it covers every intent
     * handled during the service's lifetime.
     */
    private WakeLockWrapper wakeLockHelper;
    /**
     * Gates the location notification in startTracking and stopTracking; onCreate resets it to
     * false.
     */
    private boolean trackingEnabled;

    public LocationEventSender() {

        // Call our superclass constructor, with the name for our worker thread.
        super("SendLocationService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        wakeLockHelper = new WakeLockWrapper(this, "SendLocationService", true);
        wakeLockHelper.acquire();
        trackingEnabled = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wakeLockHelper.release();
        stopTracking();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) return;
        // Only intents whose action ends in the SEND_LOCATION suffix are handled; anything else,
        // including a null or empty action, is ignored.
        if (TextUtils.isEmpty(intent.getAction()) || !intent.getAction().endsWith(".location.SEND_LOCATION")) return;

        // The notification is shown before the synchronous send and removed after it, so it
        // brackets the whole request.
        startTracking();

        sendLocation2(intent.getExtras());

        stopTracking();
    }

    /**
     * Reports wake-up-to-send latency only once per push workflow: the active flag is cleared
     * before logging, so a second send in the same workflow logs nothing. A missing stored time
     * defaults to 0, which makes that delta equal the current epoch time.
     */
    private static void logWakeUpLatency(Context context, boolean success) {

        SharedPreferences pushPrefs = context.getSharedPreferences("location_push_workflow", Context.MODE_PRIVATE);

        // Log wake-up latency.
        if (pushPrefs.getBoolean("PREF_LOC_PUSH_WORKFLOW_ACTIVE", false)) {
            pushPrefs.edit().putBoolean("PREF_LOC_PUSH_WORKFLOW_ACTIVE", false).apply();

            long now = System.currentTimeMillis();
            long finishToQueueMs = now - pushPrefs.getLong("PREF_LOC_PUSH_QUEUE_REQUEST_TIME", 0);
            long finishToTotalMs = now - pushPrefs.getLong("PREF_LOC_PUSH_RECEIVED_WAKE_TIME", 0);

            StringBuilder logLine = new StringBuilder();
            logLine.append(success ? "Sent request successfully." : "Failed to send.");
            logLine.append(" Epoch time = ").append(now);
            logLine.append(". Delta(ms) = ").append(finishToQueueMs);
            logLine.append(". Net Delta(ms) = ").append(finishToTotalMs);

            // Integer division by 100 truncates to tenths of a second before the division by
            // 10.0f, so 12345 ms is reported as 12.3 seconds.
            Metrics.logEvent("wake_up_to_send_latency", "latency", finishToTotalMs / 100 / 10.0f, "result", success ? "success" : "error");
            Metrics.logEvent(success ? "wakeup-responded" : "wakeup-response-tx-failed");
        }
    }

    private void startTracking() {

        if (trackingEnabled) {
            LocationUtils.showLocationNotificationThrottled(this, false);
        }
    }

    private void stopTracking() {

        if (trackingEnabled) {
            LocationUtils.removeLocationNotification(this, false);
        }
    }

    /**
     * Send location to the server and process the response.
     * @param extras - the location, its mode and extra metadata to send
     */
    private void sendLocation2(Bundle extras) {
        // Named so the anonymous callback below can use the service as its Context.
        final LocationEventSender sender = this;

        // Re-set up params from the extras.
        Location location = extras.getParcelable("location");
        final String lmode = extras.getString("lmode");
        final boolean sendActivities = extras.getBoolean("sendActivities");

        // ignore the location while too many 401 errors have been seen
        if(ApiErrorCounter.isUnauthorizedLimitReached(sender)) {
            return;
        }

        // Points at least five minutes old or dated in the future are reported with their age in
        // milliseconds and dropped.
        if (location != null && (isLocationStale(location) || LocationUtils.isFromFuture(location))) {
            MetricsApi.trackAnswersEvent(this, "discarded-loc-from-future", new String[]{"age", Long.toString(LocationUtils.getLocationAgeMs(location))});
            return;
        }
        // A null location is dropped silently, without a metric.
        if (location == null) return;

        // These keys are removed so that the loop below, which copies every remaining non-empty
        // string extra into the context JSON, does not copy lmode; caller keys such as ssid and
        // fence_violation are still copied.
        extras.remove("location");
        extras.remove("lmode");
        extras.remove("sendActivities");
        String request = null;

        MetricsApi.trackAnswersEvent(sender, "location-request-sent", new String[]{"lmode", lmode, "source", "legacy"});


        // construct geo string
        request = "geo:" + location.getLatitude() + "," + location.getLongitude() + "," +  location.getAltitude() + ";lmode=" + lmode + ";u=" + location.getAccuracy();
        // The geo request above has the form geo:lat,lon,alt;lmode=mode;u=accuracy, for example
        // geo:37.5,-122.1,10.0;lmode=srt;u=20.0 for a 20 m fix in srt mode.
        String ssid = extras.getString("ssid");

        // Missing extras default to an empty violation type and no shutdown; both are passed to
        // UserContextBuilder along with the location, mode and ssid.
        String violationType = extras.getString("fence_violation", "");
        boolean shutdown = extras.getBoolean("shutdown", false);

        // add device info - as json (this is base64 encoded)
        JSONObject contextJSON = new JSONObject();
        String contextJSONString = "";
        UserContextBuilder.UserContextInput contextInput = new UserContextBuilder.UserContextInput(location, lmode, ssid, violationType, shutdown);
        // If encoding throws JSONException, the user context string stays empty and the request is
        // still sent.
        try {
            contextJSONString = UserContextBuilder.encodeContext(contextInput, this);
        }
        catch (JSONException e) {}

        try {
            // Device info is added first and fore is fixed to 0, so string extras copied
            // afterwards overwrite any device-info key with the same name. Non-string extras such
            // as shutdown read as null through getString and are skipped.
            LocationInfoCollector.putDeviceInfo(sender, location, contextJSON, ssid);
            contextJSON.put("fore", "0");
            for (String key : extras.keySet()) {
                String extra = extras.getString(key);
                if (!TextUtils.isEmpty(extra)) {
                    contextJSON.put(key, extra);
                }
            }
        } catch (JSONException ignored) {}

        // The device-info JSON travels Base64-encoded, next to the geo request and the separately
        // encoded user context string.
        Call<LocationPutResponse> call = Life360Platform.getInterfaceNoLocationData(sender)
                .sendLocation(Base64Encoder.encode(contextJSON.toString().getBytes(), 2), request, contextJSONString);

        final String finalRequest = request;
        // The call runs synchronously, so the callback runs before onHandleIntent returns.
        final Callback<LocationPutResponse> callback = new Callback<LocationPutResponse>() {
            @Override
            public void onResponse(Call<LocationPutResponse> call, Response<LocationPutResponse> response) {
                // unsuccessful or empty response
                if (!response.isSuccessful() || response.body() == null) {
                    // Non-2xx codes and 2xx responses without a body both count as failures: an
                    // error metric with the message and code is sent, failure latency is logged,
                    // and the detector is stopped when activities are reported and the network is
                    // up.
                    MetricsApi.trackAnswersEvent(sender, "location-request-error",
                            new String[]{"error", response.message(), "source", "legacy", "response-code", String.valueOf(response.code())});

                    // Log wake-up latency.
                    logWakeUpLatency(sender, false);

                    // The detector is stopped only when the network is available, so a failure
                    // while offline leaves the detector as it is.
                    if (sendActivities && ConnectivityUtils.isNetworkAvailable(sender)) {
                        ActivityDetector.getInstance(sender).stop();
                        ActivityDetector.getInstance(sender).cancelAlarm();
                    }
                    return;
                }

                LocationPutResponse model = response.body();
                // A non-empty places list replaces the stored geofences before the geofence
                // service is updated; an empty or missing list disconnects the service instead.
                if (model.places != null && model.places.size() > 0) {
                    LocationStore2.setGeofences(sender, model);
                    LocalGeofenceService.sendUpdate(sender, model);
                } else {
                    LocalGeofenceService.sendDisconnect(sender);
                }

                // SmartRealTimePolicy.onStart reads and clears this flag and reports srt-responded
                // when it is set.
                if (lmode.equals("srt")) // note the server responded
                {
                    LocationStore2.saveBooleanSetting(sender, "SMART-REALTIME-RESPONSE_SENT",true, null);
                }

                // Log wake-up latency.
                logWakeUpLatency(sender, true);

                // Feature check
                if (sendActivities) {
                    // On success the detector is restarted with 0 when the network is up;
                    // otherwise it is stopped and its alarm cancelled.
                    Features.update(sender, false);
                    if (ConnectivityUtils.isNetworkAvailable(sender)) {
                        ActivityDetector.getInstance(sender).start(0);
                    } else {
                        ActivityDetector.getInstance(sender).stop();
                        ActivityDetector.getInstance(sender).cancelAlarm();
                    }
                }

                MetricsApi.trackAnswersEvent(sender, "location-request-send-success", new String[]{"source", "legacy"});

                // time-delta is whole seconds since the previous recorded send, so 90500 ms
                // becomes 90. The send time is stored afterwards for the next delta.
                if (Features.isEnabledForAnyCircle(sender, "sendLocationMetric")) {
                    long currentTime = System.currentTimeMillis();
                    long lastSent = LocationPrefs.getLastLocationSentTime(sender, currentTime);

                    MetricsApi.trackEvent(sender, "location-sent", "lmode", lmode, "accuracy", location.getAccuracy(),
                            "time-delta", (currentTime - lastSent) / 1000, "wifi", AndroidUtils.isWifiEnabled2(sender) ? 1 : 0, "source", "legacy");

                    LocationPrefs.setLastLocationSentTime(sender, currentTime);
                }
            }

            @Override
            public void onFailure(Call<LocationPutResponse> call, Throwable t){
                // Log wake-up latency.
                logWakeUpLatency(sender, false);

                // The cause is preferred over the message, so a wrapped exception reports its
                // underlying error.
                String metric_string =(t.getCause() != null) ? t.getCause().toString() : t.getMessage();
                MetricsApi.trackAnswersEvent(sender, "location-request-error", new String[]{"error", metric_string, "source", "legacy"});

                if (sendActivities && ConnectivityUtils.isNetworkAvailable(sender)) {
                    ActivityDetector.getInstance(sender).stop();
                    ActivityDetector.getInstance(sender).cancelAlarm();
                }
            }
        };
        // Only IOException is routed to onFailure; any other exception from execute leaves this
        // method without calling the callback.
        Response<LocationPutResponse> response;
        try {
            response = call.execute();
        } catch (IOException e) {
            callback.onFailure(call, e);
            return;
        }
        callback.onResponse(call, response);
    }

    /**
     * Returns true if the location is older than 5 minutes.
     * @param location  the location to check
     * @return true if the location is older than 5 minutes
     */
    private boolean isLocationStale(Location location) {

        // The comparison is inclusive, so a location exactly 300000 ms old is already stale.
        return LocationUtils.getLocationAgeMs(location) >= 300000L; // 5 minutes in milliseconds
    }

    /**
     * Enqueue location for sending 
     * @param context    - application context
     * @param location   - the location
     * @param locType    - type of location
     * @param b          - more info about current environment
     * @param reportActivities    - whether detected activities should also be reported
     */
    public static void enqueueSend(Context context, Location location, String locType, Bundle b, boolean reportActivities) {

        // onHandleIntent matches this action by suffix, and setClass targets this service
        // explicitly.
        Intent intent = ActionIntentFactory.createIntent(context, ".location.SEND_LOCATION");
        intent.setClass(context, LocationEventSender.class);
        // Writes into the caller's Bundle, so b must be non-null and these three keys in it are
        // overwritten. sendLocation2 removes them again before copying the rest.
        b.putBoolean("sendActivities", reportActivities);
        b.putParcelable("location", location);
        b.putString("lmode", locType);
        intent.putExtras(b);
        context.startService(intent);
    }
}
