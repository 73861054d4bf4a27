package com.miritec.utils360.error_handling;

import android.util.Log;

/**
 * An error that is recorded and not rethrown: report, log and handle write it to the log with its
 * stack trace, and callers carry on.
 */
public class Life360SilentException extends Exception {

    private static final String TAG = "Life360SilentException";

    public Life360SilentException(String message, Throwable cause) {
        super(message, cause);
    }

    public static void report(Throwable t) {
        Log.e(TAG, t != null ? String.valueOf(t.getMessage()) : "null", t);
    }

    public static void log(Throwable t) {
        report(t);
    }

    public static void handle(Throwable t) {
        report(t);
    }
}
