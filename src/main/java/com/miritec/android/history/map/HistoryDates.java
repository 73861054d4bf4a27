package com.miritec.android.history.map;

import java.util.Date;
import java.util.TimeZone;

/**
 * Utility class for Date management.
 */
public class HistoryDates {

    /**
     * Returns the number of days from the current date and time until the
     * given time.
     */
    public static int daysUntil(final long time) {
        // 86400000 ms is one day. Days are counted as local calendar days, so any time on the
        // previous local date gives -1.
        return (int) (localDay(time) - localDay(System.currentTimeMillis()));
    }

    private static long localDay(final long time) {
        final long local = time + TimeZone.getDefault().getOffset(time);
        long day = local / 86400000;
        if (local % 86400000 < 0) {
            day--;
        }
        return day;
    }

    /**
     * Returns the number of days from the current date and time until the
     * given date and time.
     */
    public static int daysUntil(final Date date) {
        return daysUntil(date.getTime());
    }

}
