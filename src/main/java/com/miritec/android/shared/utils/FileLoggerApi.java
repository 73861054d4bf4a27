package com.miritec.android.shared.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miritec.android.location.FileLogReceiver;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes tagged, timestamped lines to the app's log: each line goes to FileLogReceiver, which
 * stores it with LogsDatabaseHelper. A null context logs to the platform log only.
 */
public class FileLoggerApi {

    /** Longest piece of a long message written on one line. */
    private static final int MAX_LINE = 4000;

    public static void log(Context context, String tag, String message) {
        logMessage(context, tag, message);
    }

    public static void logJsonObject(Context context, String tag, JSONObject json) {
        logMessage(context, tag, json == null ? "null" : json.toString());
    }

    public static void logLongMessage(Context context, String tag, String message) {
        if (message == null || message.length() <= MAX_LINE) {
            logMessage(context, tag, message);
            return;
        }
        for (int start = 0; start < message.length(); start += MAX_LINE) {
            logMessage(context, tag, message.substring(start, Math.min(message.length(), start + MAX_LINE)));
        }
    }

    public static void logMessage(Context context, String tag, String message) {
        Log.d(tag, String.valueOf(message));
        if (context == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        Intent intent = new Intent(context, FileLogReceiver.class)
                .putExtra("EXTRA_LOG_DATA", time + " " + tag + ": " + message);
        context.sendBroadcast(intent);
    }
}
