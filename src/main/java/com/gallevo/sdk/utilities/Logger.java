package com.gallevo.sdk.utilities;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The SDK's log. Lines go to logcat under one tag, and the latest ones are kept in memory so that
 * a debug report can carry them.
 */
public final class Logger {
    private static final String TAG = "Gallevo";
    private static final int MAX_KEPT_LINES = 500;
    private static final ArrayDeque<String> recentLines = new ArrayDeque<>();

    private Logger() {
    }

    /**
     * Logs a message. With arguments, the message is a format string.
     */
    public static void log(String message, Object... args) {
        String line = args.length == 0 ? message : String.format(Locale.US, message, args);
        Log.d(TAG, line);
        keep("D " + line);
    }

    public static void error(String message) {
        Log.e(TAG, message);
        keep("E " + message);
    }

    /**
     * The kept lines, oldest first.
     */
    public static synchronized List<String> getRecentLines() {
        return new ArrayList<>(recentLines);
    }

    private static synchronized void keep(String line) {
        if (recentLines.size() == MAX_KEPT_LINES) {
            recentLines.removeFirst();
        }
        recentLines.addLast(System.currentTimeMillis() + " " + line);
    }
}
