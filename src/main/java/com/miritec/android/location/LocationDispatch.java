/*
 * Receives broadcasts that either change which named location policies are active or deliver a
 * location fix. Control actions start or stop policies through LocationStore2 and
 * LocatePolicyFactory, then call applyLocationRequests. That method merges the settings of every
 * stored policy into one location request, using either the fused provider or LocationManager.
 * Location actions take the fix from the intent, or else from a cached or last-known source,
 * correct its time and accuracy, run it through LocationFilter, and then call every active policy,
 * removing any that report they are finished. The static fusedEnabled flag chooses between the two
 * request paths and, in this class, only ever changes from true to false. processLocationUpdate
 * sends the last stored location, either as a batch or through LocationEventSender.
 */
package com.miritec.android.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.location.batching.LocationBatchingService;
import com.miritec.android.location.batching.LocationFilter;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.database.DispatchedPointsDbHelper;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.falx.FalxManager;
import com.miritec.utils360.error_handling.Life360SilentException;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/*
 * *****************************************************
 * This class handles dispatching GPS updates to
 * and from the system that is driving the whole
 * location aware experience and react in various
 * circumstances
 * *****************************************************
 * *****************************************************
 */

public class LocationDispatch extends BroadcastReceiver {
    // Whether the fused location provider is used; switched off once it fails.
    private static boolean fusedEnabled = true;
    /**
     * Set to true only when applyLocationRequests moves to high-accuracy priority, and set back to
     * false when that priority ends or all requests are removed. Each FalxManager "GPS-legacy"
     * start is therefore paired with exactly one stop.
     */
    private static boolean falxGpsActive = false;

    /**
     * Records when a location request starts, while the location push workflow is active.
     */
    private static void recordStartSampling(Context context) {
        // The three record methods share the "location_push_workflow" preferences and form a
        // chain: wake, start sampling, received sample, queued request. Each one stores its own
        // stage time and measures the gap from the previous stage's stored time. If the earlier
        // time is missing it defaults to 0, so the delta equals the full epoch time.
        SharedPreferences sharedPreferences = context.getSharedPreferences("location_push_workflow", Context.MODE_PRIVATE);
        // The flag is only read here, never set, so with it false these preferences are left
        // untouched.
        if (sharedPreferences.getBoolean("PREF_LOC_PUSH_WORKFLOW_ACTIVE", false)) {
            long t = System.currentTimeMillis();
            sharedPreferences.edit().putLong("PREF_LOC_PUSH_START_SAMPLING_TIME", t).apply();
            // Example: a wake time of 1,000,000 and a start time of 1,000,450 give a delta of 450
            // ms.
            String message = "Starting Location request. Epoch time = " + t + ". Delta(ms) = " +
                    (t - sharedPreferences.getLong("PREF_LOC_PUSH_RECEIVED_WAKE_TIME", 0));
        }
    }

    /**
     * Records when a location sample is received, while the location push workflow is active.
     */
    private static void recordReceivedSample(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("location_push_workflow", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("PREF_LOC_PUSH_WORKFLOW_ACTIVE", false)) {
            long t = System.currentTimeMillis();
            // recordQueuedRequest later subtracts this stored time from its own.
            sharedPreferences.edit().putLong("PREF_LOC_PUSH_RECEIVED_SAMPLE_TIME", t).apply();
            String message = "Received Location sample. Epoch time = " + t + ". Delta(ms) = " +
                    (t - sharedPreferences.getLong("PREF_LOC_PUSH_START_SAMPLING_TIME", 0));
        }
    }

    /**
     * Records when a server request is queued, while the location push workflow is active.
     */
    private static void recordQueuedRequest(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("location_push_workflow", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("PREF_LOC_PUSH_WORKFLOW_ACTIVE", false)) {
            long t = System.currentTimeMillis();
            sharedPreferences.edit().putLong("PREF_LOC_PUSH_QUEUE_REQUEST_TIME", t).apply();
            String message = "Queued server request. Epoch time = " + t + ". Delta(ms) = " +
                    (t - sharedPreferences.getLong("PREF_LOC_PUSH_RECEIVED_SAMPLE_TIME", 0));
        }
    }

    /**
     * Changes the given Location in place and returns the same object, so calls can be chained;
     * null is returned unchanged. For example, an accuracy of 0 becomes 1000, while any other
     * value, including a negative one, is kept.
     */
    static Location fixZeroAccuracy(Location location) {
        // Some locations report zero accuracy; treat them as very inaccurate instead.
        if (location != null) {
            if (location.getAccuracy() == 0) {
                location.setAccuracy(1000.0F);
            }
        }

        return location;
    }

    /**
     * Check for <code>mTime</code> values that are in the future. Only affects <code>mProvider</code> type
     * 'gps', and only while fused location is disabled. The hardware clock sometimes runs ahead of the
     * device's time, so <code>mTime</code> of the location sample appears to be in the future. Such a
     * sample gets <code>System.currentTimeMillis()</code> as its time instead.
     */
    private static Location fixFutureGpsTime(Location location) {
        // Only applied when fused location is disabled.
        if (fusedEnabled) return location;

        if (location != null) {
            long locTime = location.getTime();
            long nowTime = System.currentTimeMillis();

            // Only gps-provider samples ahead of the wall clock are changed. For example, locTime
            // 10,500 and nowTime 10,000 log "500ms" and set the time to 10,000. Equal or earlier
            // times, and samples from any other provider, pass through unchanged. onReceive calls
            // this before its more-than-10-second future check, so a corrected gps sample can
            // never be discarded by that check.
            if (LocationManager.GPS_PROVIDER.equals(location.getProvider()) && (locTime > nowTime)) {
                String logKey = "LocationDispatch";
                L360Log.logError(logKey, "fixFutureGPSTime: mTime in future by " +
                        (locTime - nowTime) + "ms");

                // instead of trying to get (suspect) consecutive location samples past
                // the problem interval, we change this singular <code>mTime</code> value as if
                // it was true real-time.
                location.setTime(nowTime);
            }
        }
        return location;
    }

    // This is to be run on a background thread and can take seconds to run
    protected static void startPolicy(Context context, String policy) {
        // Returns at once if the policy is already stored, so onEvent is never run twice for an
        // active policy. An unknown name, where the factory returns null, does nothing. Otherwise
        // the policy's onEvent runs first, then any custom location saved under the same name is
        // removed, and then the merged request is rebuilt.
        if (LocationStore2.hasLocationPolicy(context, policy, null)) {
            return;
        }
        LocatePolicy p = LocatePolicyFactory.create(context, policy);
        if (p != null) {
            String logKey = "start policy: " + policy;
            String logVal = "Starting policy: " + policy;
            // The location mode is null here; startPolicyWithLocationMode passes the caller's mode
            // instead and is otherwise the same.
            p.onEvent(context, (String) null);
            // One DatabaseHolder serves both the store edit and applyLocationRequests, and it must
            // be closed after each use.
            LocationStore2.DatabaseHolder db = new LocationStore2.DatabaseHolder(context);
            LocationStore2.removeCustomLocation(context, policy, db);
            applyLocationRequests(context, db);
            db.close(context);
        }
    }

    // This is to be run on a background thread and can take seconds to run
    static void startPolicyWithLocationMode(Context context, String policy, String locationMode) {
        if (LocationStore2.hasLocationPolicy(context, policy, null)) {
            return;
        }
        LocatePolicy p = LocatePolicyFactory.create(context, policy);
        if (p != null) {
            String logKey = "start policy: " + policy;
            String logVal = "Starting policy: " + policy;
            // The mode from EXTRA_LMODE reaches the policy only through this onEvent call.
            p.onEvent(context, locationMode);
            LocationStore2.DatabaseHolder db = new LocationStore2.DatabaseHolder(context);
            LocationStore2.removeCustomLocation(context, policy, db);
            applyLocationRequests(context, db);
            db.close(context);
        }
    }

    // This is to be run on a background thread and can take seconds to run
    private void stopPolicy(Context context, String policy) {
        // Does nothing if the policy is not stored. The record is removed before onStop and before
        // the request is rebuilt, so the merge no longer counts this policy's intervals.
        if (!LocationStore2.hasLocationPolicy(context, policy, null)) {
            return;
        }
        LocatePolicy p = LocatePolicyFactory.create(context, policy);
        if (p != null) {
            String logKey = "stop policy: " + policy;
            String logVal = "Stopping policy: " + policy;
            LocationStore2.removeLocationPolicy(context, policy, null);
            p.onStop(context);
            LocationStore2.DatabaseHolder db = new LocationStore2.DatabaseHolder(context);
            applyLocationRequests(context, db);
            db.close(context);
        }
    }

    private static void startBackgroundPolicies(final Context context) {
        // Cell alarms and wifi scanning are switched off before movement and geofence start.
        // startPolicy repeats the hasLocationPolicy check, so only absent policies ever run
        // onEvent.
        CellLocationManager.disableCellAlarm(context);
        WifiConnectionReceiver.stopScanning(context);
        if (!LocationStore2.hasLocationPolicy(context, "movement", null)) {
            startPolicy(context, "movement");
        }
        if (!LocationStore2.hasLocationPolicy(context, "geofence", null)) {
            startPolicy(context, "geofence");
        }
    }

    /**
     * The default set is the same as the background set: movement and geofence.
     */
    private static void startDefaultPolicies(final Context context) {
        startBackgroundPolicies(context);
    }

    private void stopForegroundPolicy(Context context) {
        stopPolicy(context, "foreground");
    }

    private void stopBackgroundPolicies(Context context) {
        // Unlike stopPolicy, this removes both background policies and then rebuilds the request
        // once at the end with a single holder, not once per policy.
        WifiConnectionReceiver.cancelScanning(context);
        CellLocationManager.stopCellAlarm(context);

        LocationStore2.DatabaseHolder db = new LocationStore2.DatabaseHolder(context);
        if (LocationStore2.hasLocationPolicy(context, "movement", null)) {
            LocatePolicy p = LocatePolicyFactory.create(context, "movement");
            // The record is removed before onStop, in the same order as stopPolicy.
            LocationStore2.removeLocationPolicy(context, "movement", null);
            p.onStop(context);
        }
        if (LocationStore2.hasLocationPolicy(context, "geofence", null)) {
            LocatePolicy p = LocatePolicyFactory.create(context, "geofence");
            LocationStore2.removeLocationPolicy(context, "geofence", null);
            p.onStop(context);
        }
        applyLocationRequests(context, db);
        db.close(context);
    }

    /**
     * Recursively builds log lines for the location and for locations nested in its extras.
     */
    static void logLocationRecursive(Location location, String policy, String callee) {
        // A null location ends the recursion. Only extras whose class is exactly Location are
        // followed, because the check compares classes rather than using instanceof. Each nested
        // location is visited with the same policy and callee.
        if (location == null) {
            return;
        }

        final String key = callee + " ";
        String value = key + location.toString();
        Bundle bundle = location.getExtras();
        if (bundle != null) {
            for (final String k : bundle.keySet()) {
                Object extra = bundle.get(k);
                value = String.format("%s %s (%s)", k, extra.toString(), extra.getClass().getName());
                if (extra.getClass() == Location.class) {
                    logLocationRecursive((Location) extra, policy, callee);
                }
            }
        }
    }

    /**
     * by android Intent handle each action
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions are matched with endsWith, so the package-prefixed names built in
        // applyLocationRequests (package + ".location.LOCATE_ACTION") match whatever the package
        // name is. Anything other than the three location actions is a control action: it is
        // handled in the chain below and the method returns.
        String logKey = "Action: " + intent.getAction();
        String logValue = "Receiving intent action: " + intent.getAction();

        final String action = intent.getAction();
        if (!action.endsWith(".location.LOCATE_ACTION") && !action.endsWith(".location.FUSED_ACTION")
                && !action.endsWith(".location.GET_LAST_KNOWN_LOCATION")) {
            if (action.endsWith(".Life360BaseApplication.ACTION_APP_TO_FOREGROUND")) {
                // Nothing to do when the app moves to the foreground.
            } else if (action.endsWith(".Life360BaseApplication.ACTION_APP_TO_BACKGROUND")) {
                // When the app goes to the background, the foreground policy is stopped before the
                // movement and geofence policies start, so the rebuilt request drops the
                // foreground settings.
                stopForegroundPolicy(context.getApplicationContext());
                startDefaultPolicies(context.getApplicationContext());
            } else if (action.endsWith(".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED")) {
                // A feature-flag update only turns off cell alarms and wifi scanning; the policies
                // are left as they are.
                CellLocationManager.disableCellAlarm(context);
                WifiConnectionReceiver.stopScanning(context);
            } else if (action.endsWith(".location.LOGOUT")) {
                stopBackgroundPolicies(context.getApplicationContext());
            } else if (action.endsWith(".location.START_ONE_UPDATE")) {
                // The background policies are ensured first. If an "update" policy is still stored
                // but is stale, it is removed and stopped. This matters because startPolicy skips
                // any policy that is already stored, so without the removal the fresh update below
                // would never start.
                startDefaultPolicies(context.getApplicationContext());
                LocationStore2.DatabaseHolder db = new LocationStore2.DatabaseHolder(context);
                if (UpdateOncePolicy.isStale(context, db)) {
                    logValue = "Stopping policy: " + "update"
                            + " since it seem to be active beyond max time. Will be started soon.";
                    LocatePolicy p = LocatePolicyFactory.create(context, "update");
                    if (p != null) {
                        LocationStore2.removeLocationPolicy(context, "update", db);
                        p.onStop(context);
                    }
                }
                db.close(context);
                // When EXTRA_LMODE is present, its value is passed through to the policy's
                // onEvent; when it is absent, null is used.
                if (intent.hasExtra("EXTRA_LMODE")) {
                    String locationMode = intent.getStringExtra("EXTRA_LMODE");
                    startPolicyWithLocationMode(context.getApplicationContext(), "update", locationMode);
                } else {
                    startPolicy(context.getApplicationContext(), "update");
                }
            } else if (action.endsWith(".location.SMART_REALTIME")) {
                // The timeout defaults to 25000 ms and is capped at 600000 ms. Example: an extra
                // of 900000 becomes 600000, and with now = 1,000,000 the end time is 1,600,000. A
                // repeat broadcast while the policy is active pushes the end time out but keeps
                // the first start time.
                long timeout = intent.getLongExtra("extra-smart-realtime-timeout", 25000L);
                if (timeout > 600000L) {
                    timeout = 600000L;
                }
                Context appContext = context.getApplicationContext();
                LocationStore2.DatabaseHolder db = new LocationStore2.DatabaseHolder(appContext);
                long now = System.currentTimeMillis();
                long endTime = timeout + now;
                logValue = "Enabling smart realtime policy till " + endTime;
                boolean active = LocationStore2.hasLocationPolicy(appContext, "smart-realtime", db);
                if (!active) {
                    LocationStore2.saveLongSetting(appContext, "SMART-REALTIME-START", now, db);
                }
                // The movement-verified flag is reset on every broadcast, including repeats for a
                // policy that is already active.
                LocationStore2.saveBooleanSetting(appContext, "SMART-REALTIME-MOVEMENT-VERIFIED", false, db);
                LocationStore2.saveLongSetting(appContext, "SMART-REALTIME-TIMEOUT", endTime, db);
                db.close(appContext);
                // The policy is started only on the first broadcast; later ones just update the
                // stored settings it reads.
                if (!active) {
                    startPolicy(appContext.getApplicationContext(), "smart-realtime");
                }
            } else if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                // Stored locations are cleared and the default policies restarted, as on a fresh
                // start.
                LocationStore2.clearLocations(context);
                startDefaultPolicies(context.getApplicationContext());
            } else if (action.endsWith(".location.ACTION_ENABLE_DRIVER_POLICY")) {
                Context appContext = context.getApplicationContext();
                LocationStore2.DatabaseHolder db = new LocationStore2.DatabaseHolder(appContext);
                // The policy is started only if absent, which startPolicy would also ensure.
                if (!LocationStore2.hasLocationPolicy(appContext, "driver-policy", db)) {
                    startPolicy(appContext, "driver-policy");
                }
                db.close(appContext);
            } else if (action.endsWith(".location.ACTION_DISABLE_DRIVER_POLICY")) {
                Context appContext = context.getApplicationContext();
                LocationStore2.DatabaseHolder db = new LocationStore2.DatabaseHolder(appContext);
                if (LocationStore2.hasLocationPolicy(appContext, "driver-policy", db)) {
                    // onStop runs before the record is removed, the opposite order to stopPolicy,
                    // and then the request is rebuilt with the same holder.
                    LocatePolicyFactory.create(appContext, "driver-policy").onStop(appContext);
                    LocationStore2.removeLocationPolicy(appContext, "driver-policy", db);
                    applyLocationRequests(appContext, db);
                }
                db.close(appContext);
            } else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
                // On a system clock change, only the stored locations are cleared; the policies
                // are left running.
                LocationStore2.clearLocations(context);
            }
            return;
        }

        // LOCATE_ACTION carries a LocationManager fix and FUSED_ACTION carries a LocationResult.
        // GET_LAST_KNOWN_LOCATION carries neither, so location stays null and the fallbacks below
        // supply it.
        Location location = null;
        if (action.endsWith(".location.LOCATE_ACTION")) {
            location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        } else if (action.endsWith(".location.FUSED_ACTION")) {
            try {
                if (LocationResult.hasResult(intent)) {
                    // Only the last location in the result is used; any earlier ones in the same
                    // batch are ignored. An exception during extraction leaves location null.
                    LocationResult locRes = LocationResult.extractResult(intent);
                    if (locRes != null)
                        location = locRes.getLastLocation();
                }
            } catch (Exception e) {
                logValue = "Got exception " + e.getMessage() + " while trying to get location from fused intent";
            }
        }

        // useFilter is cleared when the fix did not come in the intent; such a fallback fix is
        // checked against the last stored time before it can be accepted.
        boolean useFilter = true;
        // No location in the intent: fall back to the location cached by the fused provider
        if (location == null) {
            if (fusedEnabled)
            {
                location = FusedLocationManager.getInstance(context).getLastLocation(context);
            }
            useFilter = false;
        }

        // This second fallback reads the LocationManager last-known fix, trying gps and then
        // network, and only with location permission. Any exception leaves location null.
        if ((location == null) && (AndroidUtils.isLocationPermissionGranted(context))){
            try {
                final LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
            catch (Exception ex) {
                logValue = "Unable to get last known location from LocationManager. " + ex.getMessage();
            }
        }

        // With no fix at all, the method returns before any timing stamp, filtering or policy
        // call.
        if (location == null) {
            // we weren't able to get a location
            return;
        }

        // The received-sample stamp is written for fallback fixes too, not just intent fixes.
        recordReceivedSample(context);

        // The future-time fix runs before the accuracy fix; both change the same object.
        location = fixZeroAccuracy(fixFutureGpsTime(location));

        String callee = "LocationDispatch";
        logLocationRecursive(location, callee, "received");

        // This list is only used for the log text; the loop below reads the policies again.
        List<String> policies = LocationStore2.getLocationPolicies(context, null);
        logKey = "Active policies = " + policies;
        logValue = "Received location from SDK. " + logKey;

        Features.update(context, false);

        // A negative age means the timestamp is ahead of now, and only more than 10 s ahead is
        // discarded. For example, an age of -12000 is dropped with a metric and -8000 continues.
        // Old samples, with a positive age, are not rejected here.
        final long deltaTime = LocationUtils.syncLocationTimeAndGetAge(location);
        // don't try to filter positive drift.
        if (deltaTime < -10000) {
            // Abort. Avoid saving this location to the database!
            MetricsApi.trackAnswersEvent(context, "discarded-loc-from-future", new String[]{"age", Long.toString(deltaTime)});
            logValue = "Ignoring location with future time stamp. age " + deltaTime;
            return;
        }

        boolean accept = false;

        if (!useFilter) {
            // A fallback location is only passed to the filter when it is newer than the last stored location.
            long delta = location.getTime();
            // delta starts as the raw epoch time and becomes the gap to the stored fix when one
            // exists. Example: stored 5000, fallback 5000 gives 0, so the same cached fix is never
            // accepted twice. With nothing stored, the raw time is positive and the filter runs.
            LocationStore2.LastLocationInfo info = LocationStore2.getLastLocationInfo(context, null);
            if ((info != null) && (info.location != null)){
                delta = delta - info.location.getTime();
            }
            if (delta > 0) {
                accept = LocationFilter.acceptLocation(context, location);
            }

            if (!accept) {
                logValue = "Not saved. " + "provider " + location.getProvider()
                        + " delta " + delta;
            }
        } else {
            // Fixes that came in the intent always go to the filter, whatever their time.
            accept = LocationFilter.acceptLocation(context, location);
        }

        // Policies receive the stored last location, read after the filter ran, not the incoming
        // fix; accept tells them whether this sample passed. If nothing has been stored yet, no
        // policy runs.
        LocationStore2.LastLocationInfo info = LocationStore2.getLastLocationInfo(context, null);
        Location lastLocation = info.location;

        if (lastLocation == null) { return; }

        // Update all active policies
        for (String policyType : LocationStore2.getLocationPolicies(context, null)) {
            LocatePolicy p = LocatePolicyFactory.create(context, policyType);

            // The foreground case sends the raw incoming fix, not lastLocation, to UpdateService,
            // and does so even when the factory returns null for that name.
            if (policyType.equals("foreground")) {
                UpdateService.startSelfLocationUpdate(context, location);
            }
            if (p == null) {
                continue;
            }
            // Run the policy, and if it is done remove it.
            if (!p.onLocation(context, lastLocation, accept)) {
                p.onStop(context);
                LocationStore2.DatabaseHolder db = new LocationStore2.DatabaseHolder(context);
                LocationStore2.removeLocationPolicy(context, policyType, db);
                applyLocationRequests(context, db);
                db.close(context);
            }
        }
    }

    /**
     * Rebuilds the single location subscription from all stored policies. Both PendingIntents use
     * request code 0 and FLAG_UPDATE_CURRENT, so every call produces the same identities. A new
     * registration therefore replaces the earlier one, and removeUpdates and cancel target it.
     */
    @SuppressLint("NewApi")
    public static void applyLocationRequests(final Context context, LocationStore2.DatabaseHolder db) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        String pack = context.getPackageName();
        Intent intent = new Intent(pack + ".location.LOCATE_ACTION");
        intent.setPackage(pack);
        Intent fusedIntent = new Intent(pack + ".location.FUSED_ACTION");
        fusedIntent.setPackage(pack);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent fusedPendingIntent = PendingIntent.getBroadcast(context, 0, fusedIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (!fusedEnabled) {
            // Old LocationManager registrations are cleared only when fused is off, because only
            // then does the legacy branch below register again.
            locationManager.removeUpdates(pendingIntent);
        }

        long minInterval = 0;
        long maxInterval = 0;
        long expiry = 0;
        boolean network = false;
        boolean gps = false;
        // use the highest priority setting for either location or foreground setting.
        int priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;

        // Get all the registered location policies and keep the smallest positive value of each setting.
        List<String> policies = LocationStore2.getLocationPolicies(context, db);
        // A policy that reports gps or network turns that flag on for good, and later policies are
        // no longer asked. Example of the smallest-positive rule: minimum intervals of 60000, 0
        // and 30000 give 30000. A result of 0 means no policy set that value.
        for (String policyType : policies) {
            LocatePolicy p = LocatePolicyFactory.create(context, policyType);
            if (p == null) {
                continue;
            }
            if (!network) {
                network = p.onCheck(context, db);
            }
            if (!gps) {
                gps = p.onSessionCheck(context, db);
                if (gps) {
                    // Any policy that asks for gps raises the request to high accuracy; otherwise
                    // it stays balanced.
                    priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
                }
            }
            long policyInterval = p.getMinInterval(context);
            if (policyInterval > 0 && (policyInterval < minInterval || minInterval == 0)) {
                minInterval = policyInterval;
            }
            long policyMaxInterval = p.getMaxInterval(context);
            if (policyMaxInterval > 0 && (policyMaxInterval < maxInterval || maxInterval == 0)) {
                maxInterval = policyMaxInterval;
            }
            long policyTimeout = p.getTimeout(context);
            if (policyTimeout > 0 && (policyTimeout < expiry || expiry == 0)) {
                expiry = policyTimeout;
            }
        }

        // Without permission, the method returns before any request or removal below. The
        // permission notification is shown only to logged-in users and is cancelled otherwise.
        if (!AndroidUtils.isLocationPermissionGranted(context)) {
            if (SettingsProvider.isLoggedIn(context)) {
                LocationUtils.showPermissionOffNotification(context);

            } else {
                LocationUtils.cancelPermissionOffNotification(context);
            }
            // Nothing to do if no location permission is granted.
            return;
        } else {
            LocationUtils.cancelPermissionOffNotification(context);
        }

        if (Features.isEnabledForAnyCircle(context, "falxBatteryMonitorAndroid")) {
            // This "gps-on" start runs on every call where the feature and permission hold, apart
            // from the falxGpsActive pairing below.
            FalxManager.getInstance(context).start("GPS-legacy", "gps-on");
        }

        // The fused path is taken only while fusedEnabled holds and at least one policy wants
        // updates.
        if (fusedEnabled && (gps || network)) {

            // set default values for details not supplied by policies (duration and the interval settings)
            if (minInterval <= 0) {
                // The names do not match how the values are used: minInterval becomes the
                // expiration duration, maxInterval the interval and expiry the fastest interval in
                // the builder below. The defaults are 75000 ms duration, 3000 ms interval and 3000
                // ms fastest interval.
                minInterval = 75000L;
                String logValue = "Setting the location request duration to default " + minInterval;
            }
            if (maxInterval <= 0) {
                maxInterval = 3000L;
                String logValue = "Setting the location request interval to default " + maxInterval;
            }
            if (expiry <= 0) {
                expiry = 3000L;
                String logValue = "Setting the location request fastest interval to default " + expiry;
            }

            // The number of updates is the duration divided by the fastest interval, e.g. 75000 /
            // 3000 = 25. If the fastest interval is longer than the duration, e.g. 2000 / 3000,
            // integer division gives 0 and 25 is used instead.
            int numUpdates = (int) (minInterval / expiry);
            if (numUpdates <= 0) {
                numUpdates = 25;
            }
            try {
                // Unavailability is turned into IllegalStateException so it reaches the catch that
                // sets fusedEnabled false. That call then registers nothing, and later calls take
                // the LocationManager branch.
                if(!FusedLocationManager.isAvailable(context)){
                    throw new IllegalStateException("FusedLocation connection failing");
                }
                recordStartSampling(context);
                // On Oreo and later, StopSelfService runs as a foreground service with the request
                // duration as its timeout, but only when driving is not active and the app is not
                // in the foreground; otherwise it is stopped.
                if (LocationUtils.isOreoOrLater(context)) {
                    final Intent serviceIntent = new Intent(context, StopSelfService.class);
                    //when driving detection is off and in backgorund start a service.
                    if (SettingsProvider.getBoolean(context, "PrefDriveActive", false) ||
                            SettingsProvider.getBoolean(context, "isForeground", false)) {
                        context.stopService(serviceIntent);
                    }else{
                        serviceIntent.putExtra("timeout", minInterval);
                        context.startForegroundService(serviceIntent);
                    }
                }
                if (Features.isEnabledForAnyCircle(context, "falxBatteryMonitorAndroid")) {
                    boolean fusedPriorityActive = priority == LocationRequest.PRIORITY_HIGH_ACCURACY;
                    // The Falx "GPS-legacy" session follows the priority: it is stopped when high
                    // accuracy is dropped and started when high accuracy begins, and repeat calls
                    // in the same state do nothing.
                    if (falxGpsActive && !fusedPriorityActive) {
                        falxGpsActive = false;
                        FalxManager.getInstance(context).stop("GPS-legacy");
                    } else if (fusedPriorityActive && !falxGpsActive) {
                        falxGpsActive = true;
                        FalxManager.getInstance(context).start("GPS-legacy");
                    }
                }
                final LocationRequest locationRequest = LocationRequest.create()
                        .setPriority(priority)
                        .setFastestInterval(expiry)
                        .setInterval(maxInterval)
                        .setExpirationDuration(minInterval)
                        .setNumUpdates(numUpdates);
                final FusedLocationManager.LocationUpdateRequest updateRequest =
                        new FusedLocationManager.LocationUpdateRequest(fusedPendingIntent, locationRequest);
                // Fixes come back as FUSED_ACTION broadcasts, which onReceive reads with
                // LocationResult.
                FusedLocationManager.requestLocationUpdates(context, updateRequest);
                final String value = locationRequest.toString();
            } catch (IllegalStateException e) {
                fusedEnabled = false;
                L360Log.logError("LocationDispatch", "FusedLocation error, disabling", e);
                Metrics.logEvent("fused-error-disabling", new Object[0]);
            }
        } else if (gps || network) {
            if (network) {
                try {
                    // Legacy network updates use a 3000 ms minimum time and 0 m distance. If the
                    // provider is rejected, the best enabled coarse, low-power provider is used at
                    // 1200 ms. If there is none, the exception leaves this method and the gps
                    // block below is not reached.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            3000L, 0.0F, pendingIntent);
                } catch (IllegalArgumentException e) {
                    String logKey = "network provider unavailable ";
                    L360Log.logError("LocationDispatch", logKey, e);

                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    criteria.setPowerRequirement(Criteria.POWER_LOW);
                    String provider = locationManager.getBestProvider(criteria, true);
                    if (provider != null) {
                        locationManager.requestLocationUpdates(provider,
                                1200L, 0.0F, pendingIntent);
                    } else {
                        throw new IllegalArgumentException("unable to find criteria");
                    }
                }
            }
            if (gps) {
                try {
                    // Legacy gps uses 1500 ms. If it is rejected, the best enabled fine-accuracy
                    // provider is used at the same rate, and the method throws if there is none.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            1500L, 0.0F, pendingIntent);
                } catch (IllegalArgumentException e) {
                    String logKey = "gps provider unavailable ";
                    L360Log.logError("LocationDispatch",logKey, e);
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    String provider = locationManager.getBestProvider(criteria, true);
                    if (provider != null) {
                        locationManager.requestLocationUpdates(provider,
                                1500L, 0.0F, pendingIntent);
                    } else {
                        throw new IllegalArgumentException("unable to find criteria");
                    }
                }
            }
        }
        // When no policy wants updates, the fused path stops the service on SDK versions above
        // N_MR1, ends any Falx session, removes the fused updates and disconnects;
        // IllegalStateException from these calls is ignored. The legacy PendingIntent is then
        // cancelled whichever path is in use.
        if (!network && !gps) {
            if (fusedEnabled) {
                try {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                        final Intent serviceIntent = new Intent(context, StopSelfService.class);
                        context.stopService(serviceIntent);
                    }
                    if (Features.isEnabledForAnyCircle(context, "falxBatteryMonitorAndroid")) {
                        if (falxGpsActive) {
                            falxGpsActive = false;
                            FalxManager.getInstance(context).stop("GPS-legacy");
                        }
                    }
                    FusedLocationManager.removeLocationUpdates(context, fusedPendingIntent);
                    FusedLocationManager.disconnect(context);

                } catch (IllegalStateException e) {
                    // Do nothing
                }
            }

            // Otherwise just cancel the alarm for location
            pendingIntent.cancel();
        }

    }

    public static void triggerPolicy(final Context context, final String policy) {
        // Only a fresh instance's onStop runs; the stored record stays in place and the request is
        // not rebuilt.
        LocatePolicy p = LocatePolicyFactory.create(context, policy);
        if (p != null) {
            p.onStop(context);
        }
    }

    public static void scheduleWakeup(final Context context, final String policy, final long time) {
        // time is a delay in ms measured on elapsedRealtime, which counts time since boot and
        // ignores wall-clock changes. For example, 60000 sets the alarm one minute from now.
        long triggerAt = SystemClock.elapsedRealtime() + time;
        LocationAlarmReceiver.scheduleAlarm(context, triggerAt, policy);
    }

    public static void cancelWakeup(final Context context, final String policy) {
        // The alarm is matched by policy name, the same key scheduleWakeup passes.
        LocationAlarmReceiver.cancelAlarm(context, policy);
    }

    /**
     * The last location the app stored, or null when none is stored yet.
     */
    public static Location getLastLocation(Context context) {
        return LocationStore2.getLastLocationInfo(context, null).location;
    }

    static float getBatteryLevel(Context context) {
        float batteryLevel  = AndroidUtils.getBatteryPercentage(context);
        // The percentage is returned unchanged; values under 10.0 only build a low-level message.
        if (batteryLevel < 10.0F) {
            String logKey = "getBatteryLevelOrCharging: detected low level of " + batteryLevel + "%";
            String logValue = "GetBatteryLevelOrCharging, low level: " + batteryLevel + "%";
        }
        return batteryLevel;
    }

    public static void processLocationUpdate(Context context, String policyType, Bundle extras) {

        // Logged-out users get a metric and nothing is sent.
        if (!SettingsProvider.isLoggedIn(context)){
            // If not authorized, do nothing
            Metrics.logEvent("location-auth-empty", new String[0]);
            return;
        }

        int count = 0;
        // Last location, lmode and point count are read with one holder, which is closed before
        // any sending.
        LocationStore2.DatabaseHolder dbHolder = new LocationStore2.DatabaseHolder(context);
        LocationStore2.LastLocationInfo locInfo = LocationStore2.getLastLocationInfo(context, dbHolder);
        Location lastLoc = locInfo.location;
        String lmode = locInfo.lmode;
        count = LocationStore2.getLocationCount(context, dbHolder);
        dbHolder.close(context);
        if (lastLoc == null){
            // If this is empty - do nothing
            return;
        }

        final long delta = System.currentTimeMillis() - lastLoc.getTime();
        // 900000 ms is 15 minutes. Example: a point 20 minutes old restarts the default policies
        // and starts "update", and nothing is sent this time.
        if (delta > 900000L) {

            // The stored point is too old: restart the default policies and request a new update.
            final String msg = "Last location point in DB was too old, age = " + delta + ". Scheduling a new location update through UpdateOncePolicy";
            startDefaultPolicies(context.getApplicationContext());
            startPolicy(context.getApplicationContext(), "update");
            return;
        }

        // Add current event to extras
        if (extras == null){
            // A missing Bundle is created; otherwise the caller's Bundle is changed in place with
            // lcount and ssid, and ssid holds the lmode value.
            extras = new Bundle();
        }
        extras.putString("lcount", Integer.toString(count));
        extras.putString("ssid", lmode);

        // These default to "" and false, and they are used only on the batch path below.
        String fenceViolation = "";
        if (extras.containsKey("fence_violation")) {
            fenceViolation = extras.getString("fence_violation");
        }
        boolean shutdown = false;
        if (extras.containsKey("shutdown")) {
            shutdown = extras.getBoolean("shutdown");
        }

        // When batching is enabled for the active circle, only the location, policy, lmode,
        // fence_violation and shutdown are sent. The queued-request stamp, enqueueSend and the
        // dispatched-point save are all skipped.
        if (Features.isEnabledForActiveCircle(context, "locationBatch")) {
            sendLocationBatch(context, lastLoc, policyType, lmode, fenceViolation, shutdown);
            return;
        }


        // The queued-request stamp is written before the send is enqueued, so its delta measures
        // the time since the sample was received.
        recordQueuedRequest(context);
        LocationEventSender.enqueueSend(context, lastLoc, policyType, extras, true);
        if (Features.isEnabledForAnyCircle(context, "movementPolicy2")) {
            // With movementPolicy2 enabled, every point sent is also written to the
            // dispatched-points database.
            DispatchedPointsDbHelper dbHelper = new DispatchedPointsDbHelper(context);
            dbHelper.savePoint(lastLoc);
            dbHelper.close();
        }
    }

    private static void sendLocationBatch(Context context, Location loc, String policyType, String lmode, String fenceViolation, boolean shutdown) {
        // Nothing is queued if the header map is null or empty, or if loc is null. A JSONException
        // is reported silently and also queues nothing. The fix time becomes the batch's time.
        UserContextBuilder.UserContextInput input = new UserContextBuilder.UserContextInput(loc, policyType, lmode, fenceViolation, shutdown);
        try {
            HashMap<String, String> headers = UserContextBuilder.buildUserContextHeader(context, input);

            if (headers != null && loc != null && headers.size() > 0) {
                LocationBatchingService.enqueueLocationBatch(context, headers, loc.getTime());
            }
        } catch (JSONException exception) {
            Life360SilentException.report(exception);
        }
    }
}
