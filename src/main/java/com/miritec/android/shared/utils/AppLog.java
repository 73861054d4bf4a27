/*
 * Writes messages to the platform Log at info, debug or error level. Only the overload that takes
 * a Context also sends the message to FileLoggerApi.
 */
package com.miritec.android.shared.utils;

import android.content.Context;
import android.util.Log;

/**
 * App event log: platform log, plus the file log when a context is given.
 */
public class AppLog {

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.i(tag, String.valueOf(message));
    }

    public static void log(Context context, String tag, String message) {
        log(tag, message);
        // The file log gets the raw message, without the String.valueOf conversion.
        FileLoggerApi.logMessage(context, tag, message);
    }

    /**
     * write, log and info all log at info level; debugLog is debug.
     */
    public static void write(String tag, String message) {
        log(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debugLog(String tag, String message) {
        debug(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
