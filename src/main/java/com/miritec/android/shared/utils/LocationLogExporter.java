package com.miritec.android.shared.utils;

import android.content.Context;
import android.text.TextUtils;

import com.miritec.android.location.FileLoggerService;

import org.json.JSONArray;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Location log lines: written to the app's log, exported as text with the member they belong
 * to, and uploaded through S3LogUploader.
 */
public class LocationLogExporter {

    private static final String TAG = "LocationLogExporter";

    public static void logInfo(Context context, String tag, String message) {
        FileLoggerApi.logMessage(context, tag, message);
    }

    public static void logExtraInfo(Context context, String tag, String message) {
        FileLoggerApi.logMessage(context, tag, message);
    }

    /**
     * Asks FileLoggerService to read the logs back; it broadcasts them to the app.
     */
    public static void logToFileService(Context context, String email, String phone) {
        FileLoggerService.startPrintLogs(context, email, phone);
    }

    /**
     * The log lines as text, after a header naming the member (email and phone, when known).
     */
    public static String exportLocationLogs(Context context, JSONArray logLines, String email, String phone) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(email)) {
            builder.append("email: ").append(email).append('\n');
        }
        if (!TextUtils.isEmpty(phone)) {
            builder.append("phone: ").append(phone).append('\n');
        }
        for (int i = 0; i < logLines.length(); i++) {
            builder.append(logLines.opt(i)).append('\n');
        }
        return builder.toString();
    }

    /**
     * Exports the stored log lines (LogsDatabaseHelper).
     */
    public static String exportLogsFromDatabase(Context context, String email, String phone) {
        JSONArray lines = LogsDatabaseHelper.getInstance(context).readLogs();
        return exportLocationLogs(context, lines, email, phone);
    }

    /**
     * Uploads a log. For falx logs data is the log file's path; otherwise it is the log text,
     * written to a cache file first. The user id names the upload.
     */
    public static boolean sendFile(Context context, String data, String userId, String memberPhone, boolean falx) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        File file;
        if (falx) {
            file = new File(data);
        } else {
            file = new File(context.getCacheDir(), "location_logs.txt");
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(data);
            } catch (IOException e) {
                L360Log.logError(TAG, "Unable to write the log export", e);
                return false;
            }
        }
        return S3LogUploader.getInstance(context).upload(file, null, userId, falx);
    }
}
