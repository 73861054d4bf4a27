/*
 * Logs battery usage metrics at most about once per 20 minutes while the batteryTracking feature
 * is enabled. scheduleIfDue decides from the stored last-run time and starts this IntentService
 * with both timestamps in the intent; onHandleIntent saves the new time and battery level to a
 * private preferences file and logs drain, elapsed time, hourly rate, charging state and level.
 * The level stored by one run is what the next run measures drain against.
 */
package com.miritec.android.location;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.Metrics;

public class BatteryTrackingService extends IntentService {

    /**
     * Kept in FILE_PREF_NAME; read by scheduleIfDue and written by onHandleIntent.
     */
    private static final String SHARED_PREF_LAST_TIME_UPDATED = "SHARED_PREF_LAST_TIME_UPDATED";
    private static final String SHARED_PREF_LAST_RECORDED_BATTERY_LEVEL =
        "SHARED_PREF_LAST_RECORDED_BATTERY_LEVEL";
    private static final String ACTION_SEND_METRICS = "ACTION_SEND_METRICS";
    private static final String EXTRA_LAST_TIME_UPDATED = "EXTRA_LAST_TIME_UPDATED";
    private static final String EXTRA_CURR_TIME = "EXTRA_CURR_TIME";
    private static final String FILE_PREF_NAME = "BatteryTrackingServicePrefFile";
    /**
     * 20 minutes, or 1,200,000 ms; a run is due only when strictly more time than this has passed.
     */
    private static final long MIN_INTERVAL_TIME_MS = 20 * DateUtils.MINUTE_IN_MILLIS;

    /**
     * Drain rate per hour
     *
     * @param timeDiffInMs Time in milliseconds
     * @param batteryDrain Amount of battery drained in that time from 0 to 100
     * @return Battery drain per hour
     */
    private double computeDrainRate(long timeDiffInMs, double batteryDrain) {
        // Example: 1,800,000 ms is 0.5 hours, so a drain of 2.5 gives 5.0 per hour.
        double timeDiffInHours = (double) timeDiffInMs / (double) DateUtils.HOUR_IN_MILLIS;

        // A zero interval returns 0 instead of dividing by zero, which with doubles would give
        // infinity or NaN.
        if (timeDiffInHours == 0) {
            return 0;
        }

        return batteryDrain / timeDiffInHours;
    }

    public BatteryTrackingService() {
        super("BatteryTrackingService");
    }

    /**
     * Start the service if enough time has passed since last collecting battery metrics
     *
     * @param context Application context
     */
    public static void scheduleIfDue(Context context) {
        boolean enabled = Features.isEnabledForAnyCircle(context, "batteryTracking");
        SharedPreferences prefs =
            context.getSharedPreferences(FILE_PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to 0 when nothing is stored, so the first check is always due.
        long lastTimeUpdate = prefs.getLong(SHARED_PREF_LAST_TIME_UPDATED, 0);
        long currTime = System.currentTimeMillis();
        boolean youHaveBeenDue = currTime - lastTimeUpdate > MIN_INTERVAL_TIME_MS;

        if (enabled && youHaveBeenDue) {
            Intent serviceIntent = new Intent(context, BatteryTrackingService.class);
            // Both times travel in the intent so the service measures the same interval this check
            // used.
            serviceIntent.putExtra(EXTRA_LAST_TIME_UPDATED, lastTimeUpdate);
            serviceIntent.putExtra(EXTRA_CURR_TIME, currTime);
            // The action is prefixed with the package name; onHandleIntent matches it by suffix.
            serviceIntent.setAction(context.getPackageName() + ACTION_SEND_METRICS);

            context.startService(serviceIntent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        if (intent.getAction().endsWith(ACTION_SEND_METRICS)) {
            SharedPreferences prefs =
                getSharedPreferences(FILE_PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = prefs.edit();

            long lastTimeUpdated = intent.getLongExtra(EXTRA_LAST_TIME_UPDATED, 0);
            long currTime = intent.getLongExtra(EXTRA_CURR_TIME, 0);

            // Saved before the metrics are computed, so the next scheduleIfDue counts from this
            // run.
            prefEditor.putLong(SHARED_PREF_LAST_TIME_UPDATED, currTime).apply();

            long timeDeltaInMs = currTime - lastTimeUpdated;
            long timeDeltaInSec = timeDeltaInMs / DateUtils.SECOND_IN_MILLIS;
            float currentBatteryLevel = AndroidUtils.getBatteryPercentageOrFull(this);
            float lastRecordedBatteryLevel =
                prefs.getFloat(SHARED_PREF_LAST_RECORDED_BATTERY_LEVEL, currentBatteryLevel);

            prefEditor.putFloat(SHARED_PREF_LAST_RECORDED_BATTERY_LEVEL, currentBatteryLevel)
                .apply();

            // Example: a previous 80.0 and a current 77.5 give 2.5 before AppUtils.floorToTenth is
            // applied.
            double batteryDrain = AppUtils.floorToTenth(lastRecordedBatteryLevel - currentBatteryLevel);
            double batteryDrainRate = AppUtils.floorToTenth(computeDrainRate(timeDeltaInMs, batteryDrain));
            int chargingState = AndroidUtils.isCharging(this) ? 1 : 0;

            double roundedBatteryLevel = AppUtils.floorToTenth(currentBatteryLevel);

            String.format(
                "currTime=%d, chargingState=%d, batteryDrain=%f, timeDeltaInSec=%d, batteryDrainRate=%f, currentBatteryLevel=%f",
                currTime, chargingState, batteryDrain, timeDeltaInSec, batteryDrainRate, roundedBatteryLevel);

            Metrics.logEvent("battery_tracking",
                "charging_state",
                chargingState,
                "battery_drain",
                batteryDrain,
                "elapsed_time",
                timeDeltaInSec,
                "percent_drain_per_hour",
                batteryDrainRate,
                "battery_level",
                roundedBatteryLevel);
        }
    }
}
