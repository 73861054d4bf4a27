/*
 * Forwards every call at once to android.util.Log, with no filtering, buffering or state. The
 * methods come in groups, one per name, and each group offers the same three overloads. Several
 * names share a level: debug, d and logDebug write at debug level; verbose at verbose level; info,
 * i and log at info level; warn, warning, w and logWarning at warning level; error, e, logError
 * and logException at error level.
 */
package com.miritec.android.utils;

import android.util.Log;

/**
 * Static logging helpers over android.util.Log. Each level takes (tag, message),
 * (tag, message, throwable) or (tag, throwable); the several names of one level log alike.
 */
public final class Logger {

    /**
     * Only static methods, so the class is never instantiated.
     */
    private Logger() {
    }

    public static void debug(String tag, String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message, Throwable t) {
        // The throwable is passed on to Log, which writes its stack trace after the message.
        Log.d(tag, String.valueOf(message), t);
    }

    public static void debug(String tag, Throwable t) {
        // The message comes from the throwable itself: a null throwable gives "null", and a
        // throwable whose getMessage() is null also logs "null" but keeps its stack trace.
        Log.d(tag, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }

    /**
     * A short alias of debug with the same three overloads and the same null handling.
     */
    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void d(String tag, String message, Throwable t) {
        Log.d(tag, String.valueOf(message), t);
    }

    public static void d(String tag, Throwable t) {
        Log.d(tag, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }

    /**
     * Another alias of debug; it writes at debug level like the two groups above.
     */
    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logDebug(String tag, String message, Throwable t) {
        Log.d(tag, String.valueOf(message), t);
    }

    public static void logDebug(String tag, Throwable t) {
        Log.d(tag, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }

    /**
     * The lowest level, written through Log.v; the overloads treat null the same way as the debug
     * ones.
     */
    public static void verbose(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void verbose(String tag, String message, Throwable t) {
        Log.v(tag, String.valueOf(message), t);
    }

    public static void verbose(String tag, Throwable t) {
        Log.v(tag, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }

    /**
     * Info level through Log.i, with the same message and throwable handling as debug.
     */
    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void info(String tag, String message, Throwable t) {
        Log.i(tag, String.valueOf(message), t);
    }

    public static void info(String tag, Throwable t) {
        Log.i(tag, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void i(String tag, String message, Throwable t) {
        Log.i(tag, String.valueOf(message), t);
    }

    public static void i(String tag, Throwable t) {
        Log.i(tag, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }

    /**
     * Despite the generic name, log writes at info level, not debug.
     */
    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void log(String tag, String message, Throwable t) {
        Log.i(tag, String.valueOf(message), t);
    }

    public static void log(String tag, Throwable t) {
        Log.i(tag, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }

    /**
     * Warning level through Log.w; the throwable-only form again takes its message from
     * getMessage().
     */
    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message, Throwable t) {
        Log.w(tag, String.valueOf(message), t);
    }

    public static void warn(String tag, Throwable t) {
        Log.w(tag, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }

    /**
     * warning, w and logWarning below all match warn call for call.
     */
    public static void warning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void warning(String tag, String message, Throwable t) {
        Log.w(tag, String.valueOf(message), t);
    }

    public static void warning(String tag, Throwable t) {
        Log.w(tag, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void w(String tag, String message, Throwable t) {
        Log.w(tag, String.valueOf(message), t);
    }

    public static void w(String tag, Throwable t) {
        Log.w(tag, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void logWarning(String tag, String message, Throwable t) {
        Log.w(tag, String.valueOf(message), t);
    }

    public static void logWarning(String tag, Throwable t) {
        Log.w(tag, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }

    /**
     * Error level through Log.e; a null message or a throwable without a message becomes "null".
     */
    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }

    /**
     * e, logError and logException below all write at error level, just as error does.
     */
    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
    }

    public static void logError(String tag, Throwable t) {
        Log.e(tag, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }

    /**
     * Only the name differs from error: even the form without a throwable writes at error level.
     */
    public static void logException(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logException(String tag, String message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
    }

    /**
     * With a null throwable, this logs the text "null" and no stack trace.
     */
    public static void logException(String tag, Throwable t) {
        Log.e(tag, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }
}
