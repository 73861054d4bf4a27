package com.miritec.android.shared.utils;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends tagged, timestamped lines to the app's log file (files/logs/app.log), which the log
 * export reads. A null context logs to the platform log only.
 */
public class FileLoggerApi {

    public static final String LOG_DIR = "logs";
    public static final String LOG_FILE = "app.log";

    /** Longest piece of a long message written on one line. */
    private static final int MAX_LINE = 4000;

    public static File getLogFile(Context context) {
        return new File(new File(context.getFilesDir(), LOG_DIR), LOG_FILE);
    }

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

    public static synchronized void logMessage(Context context, String tag, String message) {
        Log.d(tag, String.valueOf(message));
        if (context == null) {
            return;
        }
        File file = getLogFile(context);
        File dir = file.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + tag + ": " + message + "\n");
        } catch (IOException e) {
            Log.e("FileLoggerApi", "Unable to write log file", e);
        }
    }
}
