package com.miritec.android.history.map;

import java.util.Date;

/**
 * Utility class for Date management.
 */
public class HistoryDates {

    /**
     * Returns the number of days from the current date and time until the
     * given time.
     */
    public static int daysUntil(final long time) {
        // 86400000 ms is one day. Integer division truncates toward zero, so 36 hours ago gives -1
        // and 12 hours ago gives 0.
        return (int) ((time - System.currentTimeMillis()) / 86400000);
    }

    /**
     * Returns the number of days from the current date and time until the
     * given date and time.
     */
    public static int daysUntil(final Date date) {
        return daysUntil(date.getTime());
    }

}
