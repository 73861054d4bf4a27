package com.miritec.android.utils;

import android.content.Context;
import android.util.Log;

import com.miritec.android.shared.utils.S3LogUploader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;

/**
 * A debug trail kept in memory (the latest MAX_LINES lines), also sent to logcat, that the user can
 * upload from the account settings.
 */
public final class DebugLog {

    private static final int MAX_LINES = 1000;
    private static final String FILE_NAME = "debug_log.txt";
    private static final Deque<String> LINES = new ArrayDeque<String>();

    private DebugLog() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + tag + ": " + message;
        synchronized (LINES) {
            LINES.addLast(line);
            while (LINES.size() > MAX_LINES) {
                LINES.removeFirst();
            }
        }
    }

    public static void write(String tag, String message) {
        log(tag, message);
    }

    /**
     * Writes the trail to a file in the cache folder and uploads it. False when nothing could be
     * written or the upload failed.
     */
    public static boolean uploadLogs(Context context) {
        File file = new File(context.getCacheDir(), FILE_NAME);
        try (FileWriter writer = new FileWriter(file, false)) {
            synchronized (LINES) {
                for (String line : LINES) {
                    writer.write(line);
                    writer.write('\n');
                }
            }
        } catch (IOException e) {
            Log.e("DebugLog", "Could not write the debug log", e);
            return false;
        }
        return S3LogUploader.getInstance(context).upload(file, "debug", null, false);
    }
}
