package com.miritec.android.location;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class holds all the preferences that the LocationService uses to store
 * short-term data across processes and location updates.
 */
public class LocationPrefs {

    /**
     * All values here share the "LocationV2Prefs" file. Writes use apply(), which returns before
     * the disk write finishes.
     */
    public static long getLastLocationSentTime(Context context, long defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("LocationV2Prefs", Context.MODE_PRIVATE);
        return prefs.getLong("lastLocationSentTime", defaultValue);
    }

    public static void setLastLocationSentTime(Context context, long millisecond) {
        SharedPreferences prefs = context.getSharedPreferences("LocationV2Prefs", Context.MODE_PRIVATE);
        prefs.edit().putLong("lastLocationSentTime", millisecond).apply();
    }

    /**
     * Returns the time when drive strategy started.
     *
     * @param context Context
     * @return driveStrategyStartTime long
     */
    public static long getDriveStrategyStartTime(Context context, long defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("LocationV2Prefs", Context.MODE_PRIVATE);
        return prefs.getLong("driveStrategyStartTime", defaultValue);
    }

    /**
     * Any start time above 0 counts as active; storing 0 ends the drive strategy.
     */
    public static boolean isDriveStrategyActive(Context context) {
        return getDriveStrategyStartTime(context, 0) > 0;
    }

    /**
     * Saves the time when driving started.
     *
     * @param context Context
     * @param millis  long
     */
    public static void setDriveStrategyStartTime(Context context, long millis) {
        SharedPreferences prefs = context.getSharedPreferences("LocationV2Prefs", Context.MODE_PRIVATE);
        prefs.edit().putLong("driveStrategyStartTime", millis).apply();
    }

    /**
     * Returns the time when native location manager was used.
     *
     * @param context Context
     * @return millis long
     */
    public static long getNativeLocationManagerUseTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LocationV2Prefs", Context.MODE_PRIVATE);
        // 0 when never stored.
        return prefs.getLong("nativeLocationManagerUseTime", 0);
    }

    /**
     * Saves the time when native location manager was used
     *
     * @param context Context
     * @param millis  long
     */
    public static void setNativeLocationManagerUseTime(Context context, long millis) {
        SharedPreferences prefs = context.getSharedPreferences("LocationV2Prefs", Context.MODE_PRIVATE);
        prefs.edit().putLong("nativeLocationManagerUseTime", millis).apply();
    }

    /**
     * Checks whether server time offset stored.
     *
     * @param context Context
     * @return boolean
     */
    public static boolean hasServerTimeOffset(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LocationV2Prefs", Context.MODE_PRIVATE);
        // Checks presence only, so a stored offset of 0 still counts.
        return prefs.contains("serverTimeOffset");
    }

    /**
     * Clears the key stored for server time offset.
     *
     * @param context Context
     */
    public static void clearServerTimeOffset(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LocationV2Prefs", Context.MODE_PRIVATE);
        // After removal, getServerTimeOffset returns 0 again.
        prefs.edit().remove("serverTimeOffset").apply();
    }

    /**
     * Returns the stored offset between the local time and the server time.
     *
     * @param context Context
     * @return offset int
     */
    public static int getServerTimeOffset(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LocationV2Prefs", Context.MODE_PRIVATE);
        // Returns 0 when absent, which looks the same as a stored 0; use hasServerTimeOffset to
        // tell them apart.
        return prefs.getInt("serverTimeOffset", 0);
    }

    /**
     * Store the server time offset
     *
     * @param context Context
     * @param offset  int
     */
    public static void setServerTimeOffset(Context context, int offset) {
        SharedPreferences prefs = context.getSharedPreferences("LocationV2Prefs", Context.MODE_PRIVATE);
        prefs.edit().putInt("serverTimeOffset", offset).apply();
    }

    /**
     * Returns the last time when the batch was sent
     *
     * @param context Context
     * @return timestamp long
     */
    public static long getLastBatchSendTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LocationV2Prefs", Context.MODE_PRIVATE);
        // 0 when no batch send time has been stored.
        return prefs.getLong("lastBatchSendTime", 0);
    }

    /**
     * Store the last batch send time
     *
     * @param context Context
     * @param time    long
     */
    public static void setLastBatchSendTime(Context context, long time) {
        SharedPreferences prefs = context.getSharedPreferences("LocationV2Prefs", Context.MODE_PRIVATE);
        prefs.edit().putLong("lastBatchSendTime", time).apply();
    }
}
