/*
 * Each method writes one entry through android.util.Log at a fixed level: verbose, debug, info,
 * warn or error. The alternative names (d, logDebug, i, w, warning, logWarning, e, logError,
 * logException) pass the same arguments on to debug, info, warn or error, so each level's output
 * is set in one method per signature. String.valueOf turns a null message into "null".
 */
package com.miritec.android.shared.utils;

import android.util.Log;

/**
 * Leveled logging to the platform log. A call without a tag logs under "Life360".
 */
public class Logger {

    private static final String DEFAULT_TAG = "Life360";

    /**
     * The plain log methods write at info level, not debug.
     */
    public static void log(String message) {
        Log.i(DEFAULT_TAG, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    /**
     * Log.i appends the throwable's stack trace to the entry.
     */
    public static void log(String tag, String message, Throwable throwable) {
        Log.i(tag, String.valueOf(message), throwable);
    }

    /**
     * Verbose has no alias and no throwable variant.
     */
    public static void verbose(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message, Throwable throwable) {
        Log.d(tag, String.valueOf(message), throwable);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        debug(tag, message, throwable);
    }

    public static void logDebug(String tag, String message) {
        debug(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }

    /**
     * This is the only method that writes at warning level; warning, w and logWarning forward
     * here.
     */
    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void warning(String tag, String message) {
        warn(tag, message);
    }

    public static void w(String tag, String message) {
        warn(tag, message);
    }

    public static void logWarning(String tag, String message) {
        warn(tag, message);
    }

    /**
     * Untagged errors go under DEFAULT_TAG, the same tag log(String) uses.
     */
    public static void error(String message) {
        Log.e(DEFAULT_TAG, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    /**
     * Exceptions are logged at error level like any other error, and Log.e adds the stack trace.
     */
    public static void logException(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }
}
