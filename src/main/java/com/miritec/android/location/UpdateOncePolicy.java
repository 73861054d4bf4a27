/*
 * Runs one short location-sampling session for the "update" request. onEvent starts the session:
 * it stores the request mode, schedules a wakeup after 30 s (10 s on low battery), may arm a
 * one-second last-known-location alarm and records the start time. onLocation accepts a fix only
 * if it is under 30 s old and accurate enough, and otherwise records that fix's time. onStop
 * either extends a low-battery session by 30 s or ends it, falling back to a recent stored or
 * last-known location and reporting push-workflow outcomes. Session state is shared through
 * LocationStore2 settings named "UpdateOncePolicy-…".
 */
package com.miritec.android.location;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.location.batching.LocationFilter;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.utils.Metrics;

public class UpdateOncePolicy implements LocatePolicy
{
    public UpdateOncePolicy()
    {
    }

    /**
     * The interval and timeout values are fixed and do not depend on the context.
     */
    @Override
    public long getMinInterval(Context context)
    {
        return 30000;
    }

    @Override
    public long getMaxInterval(Context context)
    {
        return 3000;
    }

    @Override
    public long getTimeout(Context context)
    {
        return 3000;
    }

    @Override
    public boolean onCheck(Context context, LocationStore2.DatabaseHolder databaseHolder)
    {
        return true;
    }

    /**
     * Returns false while the low-battery flag set by onEvent is true. onStop clears that flag
     * when it extends the session, after which this returns true.
     */
    @Override
    public boolean onSessionCheck(Context context, LocationStore2.DatabaseHolder databaseHolder)
    {
        return !LocationStore2.getBooleanSetting(context, "UpdateOncePolicy-gpsDelay", null);
    }

    @Override
    public void onEvent(Context context, String lmode)
    {
        // The mode stays stored until onStart deletes it.
        if (!TextUtils.isEmpty(lmode)) {
            LocationStore2.saveSetting(context, "EXTRA_LMODE", lmode, null);
        }

        // Use a shorter delay when battery is low
        long gpsDelay = 30000; // 30 seconds by default
        if (LocationDispatch.getBatteryLevel(context) < 10.0F) {
            gpsDelay = 10000; // 10 seconds on low battery
            // The flag tells onStop to extend the session by 30 s, so a low-battery session lasts
            // 10 s plus 30 s, 40 s in total.
            LocationStore2.saveBooleanSetting(context, "UpdateOncePolicy-gpsDelay", true, null);
        } else {
            LocationStore2.saveBooleanSetting(context, "UpdateOncePolicy-gpsDelay", false, null);
        }
        LocationDispatch.scheduleWakeup(context, "update", gpsDelay);

        if (!Features.isEnabledForAnyCircle(context, "dontUseLastKnownLocation")) {
            scheduleLastKnownLocation(context);
        }

        // The session start time is read by onStop, sendLastLocation and isStale to decide whether
        // a fix belongs to this session.
        LocationStore2.saveLongSetting(context, "UpdateOncePolicy-startLocate", System.currentTimeMillis(), null);
    }

    @Override
    public void onStart(Context context)
    {
        if (!Features.isEnabledForAnyCircle(context, "dontUseLastKnownLocation")) {
            cancelLastKnownLocation(context);
        }

        LocationDispatch.cancelWakeup(context, "update");
        LocationStore2.deleteSetting(context, "EXTRA_LMODE", null);
    }

    @Override
    public void onStop(Context context)
    {
        // One holder serves every read and write in this method and is closed at the end, after
        // the location requests are reapplied.
        final LocationStore2.DatabaseHolder databaseHolder = new LocationStore2.DatabaseHolder(context);
        if (LocationStore2.getBooleanSetting(context, "UpdateOncePolicy-gpsDelay", databaseHolder)) {
            LocationStore2.saveBooleanSetting(context, "UpdateOncePolicy-gpsDelay", false, databaseHolder);
            // keep sampling for 30 seconds more
            LocationDispatch.scheduleWakeup(context, "update", 30000);
        } else {
            // Removing the policy ends the session, so applyLocationRequests at the end runs
            // without it.
            LocationStore2.removeLocationPolicy(context, "update", databaseHolder);
            final SharedPreferences prefs = context.getSharedPreferences(
                    "location_push_workflow",
                    Context.MODE_PRIVATE);
            final boolean pushWorkflowActive = prefs.getBoolean("PREF_LOC_PUSH_WORKFLOW_ACTIVE", false);


            boolean didResult = false;
            Location lastLoc = LocationStore2.getLastLocationInfo(context, databaseHolder).location;
            if (lastLoc == null) {
                if (Features.isEnabledForAnyCircle(context, "useLastLocationOnTimeout")) {
                    // No stored location, try the last known one
                    sendLastLocation(context, databaseHolder);
                }
            } else {
                // The provider may have already provided us locations after all. We
                // need to see when the last location was delivered and when the last
                // sampling session was requested.
                long locationAge = System.currentTimeMillis() - lastLoc.getTime();
                // "lastLocTime" is written only by onLocation for rejected fixes, so arrival after
                // start means this session produced a fix. For example, a start of 1000000 and a
                // fix at 1005000 count as this session; a fix 60000 ms old is under 300000 and is
                // processed.
                long locationArrival = LocationStore2.getLongSetting(context,
                        "UpdateOncePolicy-lastLocTime", 0, databaseHolder);
                long previousSession = LocationStore2.getLongSetting(context,
                        "UpdateOncePolicy-startLocate", 0, databaseHolder);

                if (locationArrival > previousSession) {
                    // The provider did provide a location during this session.
                    if (locationAge < 300000) { // accept locations up to 5 mins old
                        LocationDispatch.processLocationUpdate(context, "int", null);
                        didResult = true;
                    } else if (Features.isEnabledForAnyCircle(context, "useLastLocationOnTimeout")) {
                        sendLastLocation(context, databaseHolder);
                    }
                }
            }

            if (pushWorkflowActive && !didResult) {
                final long lastPushReceivedEventTime =
                        prefs.getLong("PREF_LOC_PUSH_RECEIVED_SAMPLE_TIME", 0);
                final long lastRequestLocationSamplingTime =
                        prefs.getLong("PREF_LOC_PUSH_START_SAMPLING_TIME", 0);
                prefs.edit().putBoolean("PREF_LOC_PUSH_WORKFLOW_ACTIVE", false).apply();
                // If the last sample time predates the sampling request, no sample arrived at all.
                // Otherwise samples arrived but none were accepted.
                String eventName = lastPushReceivedEventTime < lastRequestLocationSamplingTime ?
                        "wakeup-no-sample-received" : "wakeup-all-samples-filtered-out";
                Metrics.logEvent(eventName);
            }
        }
        LocationDispatch.applyLocationRequests(context, databaseHolder);
        databaseHolder.close(context);
    }

    /**
     * Checks to see whether the active location sampling session has been running too long
     */
    public static boolean isStale(Context context, LocationStore2.DatabaseHolder databaseHolder) {

        if (LocationStore2.hasLocationPolicy(context, "update", databaseHolder)) {
            long prevTime = LocationStore2.getLongSetting(context,
                    "UpdateOncePolicy-startLocate", 0, databaseHolder);
            long now = System.currentTimeMillis();
            return  (now - prevTime) > (40*1000);
        }
        return false;
    }

    @Override
    public boolean onLocation(Context context, Location location, boolean manyOk)
    {
        float minTravel= 50f; // the largest accuracy radius that is accepted
        if (LocationDispatch.getBatteryLevel(context) < 10.0F) {
            // Accept less accurate locations when battery is low
            minTravel = 250f;
        }

        long location_time = location.getTime();
        long now = System.currentTimeMillis();
        long locationAge = now - location_time;

        String message;

        boolean fresh = isFreshAccurate(location, locationAge, minTravel);

        // A fix is handed on only when manyOk is set and the fix is fresh; the method then returns
        // false. Every other fix falls through and returns true.
        if (manyOk && fresh) {
            LocationDispatch.processLocationUpdate(context, "int", null);
            return false;
        }

        message = "Location was not valid. " + "locAge=" + locationAge + ", accuracy="
                + location.getAccuracy() + ". Continue sampling for more points";

        // Records the fix's own timestamp. onStop compares it with the session start.
        LocationStore2.saveLongSetting(context, "UpdateOncePolicy-lastLocTime", location.getTime(), null);

        return true;
    }

    /**
     * For example, a fix 20 s old with 120 m accuracy fails against the normal 50 m limit but
     * passes the 250 m low-battery limit. A fix 30 s or older always fails.
     */
    private boolean isFreshAccurate(Location location, long locationAge, float minTravel) {
        return (locationAge < 30000) && (location.getAccuracy() <= minTravel);
    }

    @SuppressWarnings("MissingPermission")
    private Location getLastLocation(Context context) {
        Location location;
        final FusedLocationManager fusedLocationManager = FusedLocationManager.getInstance(context);
        location = fusedLocationManager.getLastLocation(context);

        if (location == null &&
                (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED)) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // GPS is asked first when fine permission is granted, and the network provider only
            // when GPS has no fix.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }

        return location;
    }

    /**
     * The provider's last known location must exist and pass LocationFilter. The stored last
     * location is then checked, and it is processed only if it arrived during this session and is
     * under 300000 ms old.
     */
    private void sendLastLocation(Context context, LocationStore2.DatabaseHolder databaseHolder) {

        Location location = getLastLocation(context);
        if (location == null) {
            return;
        }

        boolean accept = true;
        if (!LocationFilter.acceptLocation(context, location)) {
            accept = false;
        }

        if (accept) {
            Location lastLoc = LocationStore2.getLastLocationInfo(context, null).location;
            if (lastLoc == null) {
                return;
            }
            long locationTime = lastLoc.getTime();
            long locationAge = System.currentTimeMillis() - locationTime;
            long locationArrival = LocationStore2.getLongSetting(context,
                    "UpdateOncePolicy-lastLocTime", 0, databaseHolder);
            long previousSession = LocationStore2.getLongSetting(context,
                    "UpdateOncePolicy-startLocate", 0, databaseHolder);

            // Only send when a location arrived in this session and is at most 5 mins old
            if (locationArrival > previousSession && locationAge < 300000) {
                String message = "Sending last location from providers. location="
                        + lastLoc.toString();
                Metrics.logEvent("send_last_location_on_timeout");
                LocationDispatch.processLocationUpdate(context,
                        "int", null);
            }
        }
    }

    /**
     * A one-shot alarm one second after the session starts, exact and allowed while idle on
     * Android M and later. Request code 0 and the same action let cancelLastKnownLocation find it.
     */
    private void scheduleLastKnownLocation(Context context) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = PendingIntent.getBroadcast(context, 0,
                ActionIntentFactory.createIntent(context,
                        ".location.GET_LAST_KNOWN_LOCATION"),
                PendingIntent.FLAG_UPDATE_CURRENT);

        long fireTime = SystemClock.elapsedRealtime() + 1000;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mgr.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, fireTime, intent);
        } else {
            mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, fireTime, intent);
        }
    }

    /**
     * FLAG_NO_CREATE returns null when no such alarm is pending, and nothing is cancelled in that
     * case.
     */
    private void cancelLastKnownLocation(Context context) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = PendingIntent.getBroadcast(context, 0,
                ActionIntentFactory.createIntent(context,
                        ".location.GET_LAST_KNOWN_LOCATION"),
                PendingIntent.FLAG_NO_CREATE);
        if (intent != null) {
            mgr.cancel(intent);
        }
    }
}
