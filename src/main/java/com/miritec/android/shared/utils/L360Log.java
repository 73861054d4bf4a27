/*
 * Every method ends in one of the two logError overloads, which write an error-level entry with
 * android.util.Log. The e, error, LOGE and logException methods only forward to them, so error
 * output is changed in those two places. String.valueOf writes a null message as "null".
 */
package com.miritec.android.shared.utils;

import android.util.Log;

/**
 * Error logging to the platform log.
 */
public class L360Log {

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * Log.e adds the throwable's stack trace to the entry.
     */
    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void e(String tag, String message) {
        logError(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        logError(tag, message, throwable);
    }

    public static void error(String tag, String message) {
        logError(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        logError(tag, message, throwable);
    }

    public static void LOGE(String tag, String message) {
        logError(tag, message);
    }

    public static void LOGE(String tag, String message, Throwable throwable) {
        logError(tag, message, throwable);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        logError(tag, message, throwable);
    }
}
