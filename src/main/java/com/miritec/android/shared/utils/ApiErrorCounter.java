/*
 * Keeps two counters in app-private SharedPreferences, so they survive restarts. The network side
 * bumps a counter on each 401 or 403 answer, and resets the 401 counter after a success.
 * Background senders read the counters through the check methods, which compare them with
 * ERROR_LIMIT. Many public methods are aliases that return the same two reads.
 */
package com.miritec.android.shared.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the backend's 401 (unauthorized) and 403 (forbidden) answers in a row, as the network
 * interceptor sees them; a successful answer resets the 401 count. Background senders stop calling
 * the backend once a count reaches its limit.
 */
public class ApiErrorCounter {

    private static final String PREFS = "ApiErrorCounter";
    private static final String KEY_401 = "unauthorized_count";
    private static final String KEY_403 = "forbidden_count";

    /** Errors in a row after which background requests stop. */
    static final int ERROR_LIMIT = 5;

    /**
     * Going through the application context means any context, such as an activity, reaches the
     * same preferences file, and no activity is kept.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getUnauthorizedCount(Context context) {
        return prefs(context).getInt(KEY_401, 0);
    }

    public static int getForbiddenCount(Context context) {
        return prefs(context).getInt(KEY_403, 0);
    }

    /**
     * Each increment reads and then writes. Synchronizing on the class stops two threads from
     * reading the same value and losing a count. apply() updates the in-memory value at once, so
     * the next read sees it even before the disk write ends.
     */
    public static synchronized void incrementUnauthorizedCount(Context context) {
        prefs(context).edit().putInt(KEY_401, getUnauthorizedCount(context) + 1).apply();
    }

    public static synchronized void incrementForbiddenCount(Context context) {
        prefs(context).edit().putInt(KEY_403, getForbiddenCount(context) + 1).apply();
    }

    public static void resetUnauthorizedCount(Context context) {
        prefs(context).edit().putInt(KEY_401, 0).apply();
    }

    /**
     * True after a single 401 since the last reset.
     */
    public static boolean hasUnauthorizedError(Context context) {
        return getUnauthorizedCount(context) > 0;
    }

    public static boolean isUnauthorizedLimitReached(Context context) {
        // With ERROR_LIMIT at 5, counts 0 to 4 give false and 5 or more give true; a reset brings
        // it back to false.
        return getUnauthorizedCount(context) >= ERROR_LIMIT;
    }

    /**
     * hasTooMany401Errors, isBlocked, get401ErrorCount, getUnauthorizedErrorCount and
     * getErrorCount all read the 401 counter.
     */
    public static boolean hasTooMany401Errors(Context context) {
        return isUnauthorizedLimitReached(context);
    }

    public static boolean hasTooMany403Errors(Context context) {
        return getForbiddenCount(context) >= ERROR_LIMIT;
    }

    public static int get401ErrorCount(Context context) {
        return getUnauthorizedCount(context);
    }

    public static int get403ErrorCount(Context context) {
        return getForbiddenCount(context);
    }

    public static int getUnauthorizedErrorCount(Context context) {
        return getUnauthorizedCount(context);
    }

    public static boolean isBlocked(Context context) {
        return isUnauthorizedLimitReached(context);
    }

    public static int getErrorCount(Context context) {
        return getUnauthorizedCount(context);
    }
}
