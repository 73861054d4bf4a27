package com.miritec.android.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Calendar;

/**
 * Time and date texts of the older screens. Relative texts come from the shared TimeFormatter.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Elapsed time between two instants as "H:MM:SS", or "M:SS" under an hour; a negative span
     * counts as zero.
     */
    public static String formatDuration(long startTime, long endTime) {
        return DateUtils.formatElapsedTime(Math.max(0L, endTime - startTime) / 1000L);
    }

    public static String formatTime(long timeMillis) {
        return com.miritec.android.shared.utils.TimeFormatter.formatTime(timeMillis);
    }

    public static String formatTime(Context context, long timeMillis) {
        return DateFormat.getTimeFormat(context).format(timeMillis);
    }

    public static String formatTime(Context context, Calendar calendar) {
        return formatTime(context, calendar.getTimeInMillis());
    }

    public static String formatDate(Context context, Calendar calendar) {
        return DateFormat.getDateFormat(context).format(calendar.getTime());
    }

    public static String formatDateTime(long timeMillis) {
        return com.miritec.android.shared.utils.TimeFormatter.formatDateAndTime(timeMillis);
    }

    public static String formatTimestamp(long timeMillis) {
        return formatDateTime(timeMillis);
    }

    public static String format(Context context, long timeMillis) {
        return formatRelativeTime(context, timeMillis);
    }

    public static String formatRelativeTime(Context context, long timeMillis) {
        return com.miritec.android.shared.utils.TimeFormatter.formatRelativeTime(context, timeMillis);
    }

    public static String formatTimeAgo(Context context, long timeMillis) {
        return formatRelativeTime(context, timeMillis);
    }

    /**
     * Whole seconds since the given instant, never negative.
     */
    public static long timeSince(long timeMillis) {
        return Math.max(0L, System.currentTimeMillis() - timeMillis) / 1000L;
    }

    /**
     * The next full hour after the given instant: 17:20 gives 18:00.
     */
    public static long getDefaultStartTime(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        return calendar.getTimeInMillis();
    }
}
