/*
 * Decides when location updates are sent during a drive. onEvent records a trip start time, and
 * onStart clears it along with the last send time; both are long settings kept through
 * LocationStore2. onLocation allows sends for one hour after the recorded start, only while the
 * user is logged in and no smart-realtime policy is stored, and sends at most once per
 * updateIntervalMs; each send reads the last stored location and queues it through
 * LocationEventSender. Each public method that touches storage opens its own DatabaseHolder and
 * closes it before returning.
 */
package com.miritec.android.location;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.location.Location;
import android.os.Bundle;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.location.LocationStore2.DatabaseHolder;
import com.miritec.android.location.LocationStore2.LastLocationInfo;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.settings.data.SettingsProvider;

/**
 * <p>Location update policy for drivers.</p>
 * <p>Location updates will only be sent out if:</p>
 * <ul>
 * <li>a trip was started within the last hour,</li>
 * <li>the update interval lies within its limits,</li>
 * <li>the user is authorized, and</li>
 * <li>smart realtime is not active.</li>
 * </ul>
 */
public class DriverLocationPolicy implements LocatePolicy {
    private static final long MILLIS_PER_SEC = 1000;
    private static final long MILLIS_PER_MIN = 60 * MILLIS_PER_SEC;
    private static final long DEFAULT_FREQUENCY_MILLIS = 15 * MILLIS_PER_SEC;

    /**
     * 30 × 1000 × 15 = 450,000 ms, which is 7.5 minutes.
     */
    private static final long MAX_UPDATE_FREQUENCY_MILLIS = 30 * MILLIS_PER_SEC * 15;
    /**
     * One hour, 3,600,000 ms: how long a trip stays open after its start time.
     */
    private static final long MAX_UPDATE_THRESHOLD_MILLIS = 60 * MILLIS_PER_MIN;
    private static final String LOCATION_DATA_KEY_DRIVER_START_TIME = "LOCATION_DATA_KEY_DRIVER_START_TIME";
    private static final String LOCATION_DATA_KEY_DRIVER_CURRENT_UPDATE_TIME =
        "LOCATION_DATA_KEY_DRIVER_CURRENT_UPDATE_TIME";
    private static final String SMART_RT = "smart-realtime";

    /**
     * Interval between driver location updates, limited to avoid non-positive or too long intervals
     */
    private long updateIntervalMs;

    public DriverLocationPolicy(Context context) {
        // The feature value is multiplied by 15,000 ms: 2 gives 30,000 ms, 40 gives 600,000 ms
        // which is capped to 450,000, and 0 or a negative value falls back to 15,000.
        long updateFrequencyInSecs = Features.get(context, "driverLocationUpdateFrequency");
        updateIntervalMs = updateFrequencyInSecs * DEFAULT_FREQUENCY_MILLIS;

        if (updateIntervalMs > MAX_UPDATE_FREQUENCY_MILLIS) {
            updateIntervalMs = MAX_UPDATE_FREQUENCY_MILLIS;
        } else if (updateIntervalMs <= 0) {
            updateIntervalMs = DEFAULT_FREQUENCY_MILLIS;
        }
    }

    /**
     * Send driver location updates
     */
    private void sendLocationUpdate(Context context, DatabaseHolder dbHolder) {
        // Get locations
        LastLocationInfo info = LocationStore2.getLastLocationInfo(context, dbHolder);
        // With no stored location nothing is sent, and onLocation still reports the location as
        // accepted.
        if (info == null || info.location == null) {
            return;
        }

        // Check location accuracy
        if (info.location.getAccuracy() > 150.0F) {
            // Accuracy is in meters; fixes worse than 150 m are dropped without touching the last
            // send time.
            return;
        }

        // Update last sent time
        try {
            // Written before sending so the interval in onLocation restarts from now; if the
            // database is locked the send still goes out but the old time stays, so the next
            // location can send again.
            LocationStore2.saveLongSetting(context, LOCATION_DATA_KEY_DRIVER_CURRENT_UPDATE_TIME,
                System.currentTimeMillis(), dbHolder);
        } catch (SQLiteDatabaseLockedException e) {
            FileLoggerApi.logMessage(context, "DriverPolicy",
                "DB is locked, unable to update the last sent location time");
        }

        final Location currLocation = info.location;
        final String wifiNetworkId = info.ssid;

        // Send out data
        Bundle props = new Bundle();
        props.putString("ssid", wifiNetworkId);

        LocationEventSender.enqueueSend(context, currLocation, "drive", props, false);
    }

    @Override
    public void onStart(Context context) {
        DatabaseHolder dbHolder = new DatabaseHolder(context);
        // With both keys gone, no trip is active until the next onEvent.
        LocationStore2.deleteSetting(context, LOCATION_DATA_KEY_DRIVER_START_TIME, dbHolder);
        LocationStore2.deleteSetting(context, LOCATION_DATA_KEY_DRIVER_CURRENT_UPDATE_TIME, dbHolder);
        dbHolder.close(context);
    }

    @Override
    public void onEvent(Context context, String event) {
        DatabaseHolder dbHolder = new DatabaseHolder(context);
        // Any event, whatever its string, restarts the one-hour trip window from now.
        LocationStore2.saveLongSetting(context, LOCATION_DATA_KEY_DRIVER_START_TIME,
            System.currentTimeMillis(), dbHolder);
        dbHolder.close(context);
    }

    @Override
    public boolean onCheck(Context context, DatabaseHolder dbHolder) {
        return true;
    }

    @Override
    public long getMinInterval(Context context) {
        DatabaseHolder dbHolder = new DatabaseHolder(context);
        long currTime = System.currentTimeMillis();
        long timeDueStart = 0;
        final long startTime =
            LocationStore2.getLongSetting(context, LOCATION_DATA_KEY_DRIVER_START_TIME, -1, dbHolder);
        // With no stored start the default -1 fails this test and 0 is returned; otherwise, for a
        // trip started 20 minutes ago, 3,600,000 − 1,200,000 = 2,400,000 ms remain, and once the
        // hour is over the result turns negative.
        if (startTime > 0) {
            //Trip will stay alive till an hour, after an hour trip should be over
            timeDueStart = startTime + MAX_UPDATE_THRESHOLD_MILLIS - currTime;
        }

        dbHolder.close(context);
        return timeDueStart;
    }

    @Override
    public boolean onSessionCheck(Context context, DatabaseHolder dbHolder) {
        return true;
    }

    @Override
    public long getMaxInterval(Context context) {
        return updateIntervalMs;
    }

    @Override
    public long getTimeout(Context context) {
        return updateIntervalMs;
    }


    @Override
    public boolean onLocation(Context context, Location location, boolean realTime) {
        DatabaseHolder dbHolder = new DatabaseHolder(context);
        long currTime = System.currentTimeMillis();

        // Defaults to 0 here, so with no trip recorded currTime is past the window and the method
        // returns false.
        final long startTime =
            LocationStore2.getLongSetting(context, LOCATION_DATA_KEY_DRIVER_START_TIME, 0, dbHolder);
        final boolean isAuthorized = SettingsProvider.isLoggedIn(context);
        // Defaults to 0, so the first location of a trip sends right away.
        final long lastUpdateTimeStamp = LocationStore2
            .getLongSetting(context, LOCATION_DATA_KEY_DRIVER_CURRENT_UPDATE_TIME, 0, dbHolder);
        final boolean isSRTActive = LocationStore2.hasLocationPolicy(context, SMART_RT, dbHolder);

        // Check if we can send update
        if (updateIntervalMs <= 0 || updateIntervalMs > MAX_UPDATE_FREQUENCY_MILLIS || currTime
            > startTime + MAX_UPDATE_THRESHOLD_MILLIS || !isAuthorized) {
            // False rejects the location; true below means it was accepted, whether or not an
            // update went out.
            dbHolder.close(context);
            return false;
        }

        // Send only if the interval has passed and smart realtime is not active
        if (currTime - lastUpdateTimeStamp > updateIntervalMs && !isSRTActive) {
            sendLocationUpdate(context, dbHolder);
        }

        dbHolder.close(context);
        return true;
    }

    @Override
    public void onStop(Context context) {
        //Do nothing
    }
}
