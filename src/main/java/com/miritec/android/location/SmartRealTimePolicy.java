/*
 * Runs smart real-time tracking and keeps its state in stored settings: an absolute timeout, a
 * start time, a movement-verified flag and a response-sent flag. onEvent holds a shared timed wake
 * lock until the timeout. onLocation enqueues the last good fix in srt mode and decides whether to
 * keep responding. onStart releases the lock, records how long the session lasted and clears all
 * four settings. Responding is limited by session count and total duration over three hours, both
 * lifted while charging, and is refused below 10% battery.
 */
package com.miritec.android.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.miritec.android.core.WakeLockWrapper;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.MetricsApi;

public class SmartRealTimePolicy implements LocatePolicy {

    /**
     * Shared by all instances; created lazily in onEvent and released in onStart.
     */
    private static WakeLockWrapper smartRealTimeTracker;

    @Override
    public void onStop(Context context) { }

    @Override
    public boolean onCheck(Context context, LocationStore2.DatabaseHolder db) {
        return true;
    }

    @Override
    public boolean onSessionCheck(Context context, LocationStore2.DatabaseHolder db) {
        return true;
    }

    @Override
    public void onEvent(Context context, String intent) {
        if(smartRealTimeTracker == null)
            smartRealTimeTracker = new WakeLockWrapper(context, "Example_Smart_Real_Time");

        long timeout = LocationStore2.getLongSetting(context, "SMART-REALTIME-TIMEOUT", 0, null);

        // The timeout setting is an epoch time, so the lock lasts for the remaining time: a
        // timeout 120000 ms ahead holds it for 120 s.
        smartRealTimeTracker.acquireTimed(timeout - System.currentTimeMillis());
    }

    @Override
    public boolean onLocation(Context context, Location l, boolean forced) {
        // Do not respond if logged out.
        if (!SettingsProvider.isLoggedIn(context)) {
           return false;
        }

        final LocationStore2.DatabaseHolder db = new LocationStore2.DatabaseHolder(context);

        // Always send the current/updated location.
        sendCurrentLocation(context, db);

        // The location was sent before these checks, so it goes out even when this call returns
        // false.
        long now = System.currentTimeMillis();
        // Responding needs the count quota and a timeout still in the future, then at least 10%
        // battery.
        boolean respond = isUnderThrottle(context, db) &&
                LocationStore2.getLongSetting(context, "SMART-REALTIME-TIMEOUT", 0, db) - now > 0;

        if (respond && AndroidUtils.getBatteryPercentage(context) < 10.0f) {
            respond = false;
        }

        if (respond) {

            // Once movement is verified, it is not checked again until onStart deletes the flag.
            respond = LocationStore2.getBooleanSetting(context, "SMART-REALTIME-MOVEMENT-VERIFIED", db);

            if (respond == false) {
                // 3 m/s is about 10.8 km/h; a slower current fix falls back to the stored history.
                boolean isMoving = l.getSpeed() > 3.0f;

                // This is the first movement verification.  We will want to check from older points in our location database
                if (isMoving == false) {
                    isMoving = isMovingFromHistory(context, db);
                }

                boolean throttledByDuration = false;
                if (isMoving) {
                    boolean isCharging = AndroidUtils.isCharging(context);
                    if (!isCharging) {
                        // Throttle SRT if over 10 minutes total in the window with the exception of being plugged in.
                        long totalSrtDuration = LocationStore2.getDatabase(context, db).sumSmartRealTimeDuration(now - 3 * 60 * 60 * 1000);
                        // A total of 600000 ms or more over the last three hours blocks an
                        // unverified session while the device is unplugged.
                        if (totalSrtDuration >= 10 * 60 * 1000) {
                            throttledByDuration = true;
                            MetricsApi.trackAnswersEvent(context, "srt_throttled_by_duration");
                        }
                    }
                } else {
                    // Nothing was 'moving.'
                    MetricsApi.trackAnswersEvent(context, "srt_ignored_stationary");
                }

                respond = isMoving && throttledByDuration == false;

                if (respond) {
                    // Remember that the movement was verified.
                    LocationStore2.saveBooleanSetting(context, "SMART-REALTIME-MOVEMENT-VERIFIED", true, db);
                }

            }
        }

        db.close(context);
        return respond;
    }

    @Override
    public void onStart(Context context) {

        if(smartRealTimeTracker != null)
            smartRealTimeTracker.release();

        final LocationStore2.DatabaseHolder db = new LocationStore2.DatabaseHolder(context);

        long now = System.currentTimeMillis();
        long start = LocationStore2.getLongSetting(context, "SMART-REALTIME-START", 0, db);

        // note how long we actually were awake so we don't exceed our quota
        LocationDatabase ld = LocationStore2.getDatabase(context, db);
        // The duration is now minus the stored start, so the record covers the whole session;
        // records older than three hours are then pruned.
        ld.insertSmartRealTime(start, now-start);
        // keep 3 hours of accounting
        ld.deleteSmartRealTime(now - 3 * 60 * 60 * 1000);

        if (LocationStore2.getBooleanSetting(context, "SMART-REALTIME-RESPONSE_SENT", db)) {
            MetricsApi.trackAnswersEvent(context, "srt-responded");
        }

        // clean up our state variable
        LocationStore2.deleteSetting(context, "SMART-REALTIME-START", db);
        LocationStore2.deleteSetting(context, "SMART-REALTIME-TIMEOUT", db);
        LocationStore2.deleteSetting(context, "SMART-REALTIME-MOVEMENT-VERIFIED", db);
        LocationStore2.deleteSetting(context, "SMART-REALTIME-RESPONSE_SENT", db);
        db.close(context);
    }

    @Override
    public long getMinInterval(Context context) {
        final LocationStore2.DatabaseHolder db = new LocationStore2.DatabaseHolder(context);

        long now = System.currentTimeMillis();
        long timeout = LocationStore2.getLongSetting(context, "SMART-REALTIME-TIMEOUT", 0, db);

        db.close(context);
        // Remaining milliseconds until the stored timeout; zero or negative once it has passed.
        return timeout - now;
    }

    @Override
    public long getMaxInterval(Context context) {
        return 3000L;
    }

    @Override
    public long getTimeout(Context context) {
        return 3000L;
    }

    private void sendCurrentLocation(Context context, LocationStore2.DatabaseHolder db) {
        LocationStore2.LastLocationInfo lastLocInfo = LocationStore2.getLastLocationInfo(context, db);

        Location location = lastLocInfo.location;
        String bssid = lastLocInfo.ssid;

        // No fix, or a fix less accurate than 150 m, is not sent.
        if (location == null) {
            return;
        }

        if (location.getAccuracy() > 150.0) {
            return;
        }

        Bundle b = new Bundle();
        b.putString("ssid", bssid);
        // Activities are not reported; the srt mode makes a successful send set the response-sent
        // flag that onStart reads.
        LocationEventSender.enqueueSend(context, location, "srt", b, false);
    }

    private boolean isMovingFromHistory(Context context, LocationStore2.DatabaseHolder db) {
        final long MIN_MESURMENT_SPAN = 3 * 60 * 1000; // in milliseconds

        LocationDatabase ld = LocationStore2.getDatabase(context, db);
        LocationDatabase.LocationsCursor cursor = ld.queryManagedLocations(LocationDatabase.LocationsCursor.SortBy.time, true);

        final int TOTAL_LOCATIONS = cursor.getCount();

        Location lastLocation = null;
        long parseLocationToHereTime = 0;

        // With one row or none, or an unreadable first row, there is no history to judge, so
        // movement is assumed.
        if (TOTAL_LOCATIONS <= 1) {
            cursor.close();
            return true;
        }

        lastLocation = LocationStore2.readLocation(cursor);
        if (lastLocation == null) {
            cursor.close();
            return true;
        }

        parseLocationToHereTime = lastLocation.getTime();

        Location oldestUsefulLocation = null;
        // Rows after the first are walked until one is more than 3 minutes older than the first;
        // the last row still inside that span is kept.
        while (cursor.moveToNext()) {
            // keep going back in time until we hit the MIN_MESURMENT_SPAN variable
            Location temp = LocationStore2.readLocation(cursor);
            if (temp.getTime() < parseLocationToHereTime - MIN_MESURMENT_SPAN)
                break;
            else
                oldestUsefulLocation = temp;
        } // while

        cursor.close();

        boolean isMoving = false;

        if (oldestUsefulLocation != null) {

            double distance = lastLocation.distanceTo(oldestUsefulLocation);
            long timeDelta = lastLocation.getTime() - oldestUsefulLocation.getTime();
            if (timeDelta > 0) {
                // distance is meters; therefore, speed is in m/s
                double speed = 1000 * distance / timeDelta;
                if (speed > 3.0f) {
                    isMoving = true;
                }
            }
        }

        return isMoving;
    }

    static boolean isUnderThrottle(Context ctx, LocationStore2.DatabaseHolder db) {

        if (AndroidUtils.isCharging(ctx))
            return true;

        final long threeHoursInMs = 3 * 60 * 60 * 1000;

        long epoch = System.currentTimeMillis();

        // Counts session records from the last three hours; 30 or more exceed the quota.
        int requestNumber = LocationStore2.getDatabase(ctx, db).countSmartRealTime(epoch - threeHoursInMs);

        boolean isUnderQuota = requestNumber < 30;
        if (isUnderQuota == false) {
            MetricsApi.trackAnswersEvent(ctx, "srt_throttled_by_count");
        }

        return isUnderQuota;
    }
}
