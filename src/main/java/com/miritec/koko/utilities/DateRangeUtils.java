package com.miritec.koko.utilities;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateRangeUtils {

    /**
     * Returns date range for the last 30 days.
     *
     * @param calendar Configured calendar.
     * @return the range.
     */
    public static Pair<Date, Date> getLastThirtyDays(@NonNull Calendar calendar) {
        // End is read before the calendar is shifted.
        final Date end = calendar.getTime();
        // This mutates the caller's calendar, which is left at the range start.
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        final Date start = calendar.getTime();

        return Pair.create(start, end);
    }


    /**
     * Returns the range of the month {@code monthsAgo} months back; the range starts on the first
     * day of that month.
     */
    public static Pair<Date, Date> getMonthRange(
            @NonNull Calendar calendar, int monthsAgo) {
        if (monthsAgo < 0) {
            throw new IllegalArgumentException(
                    "Invalid value for 'monthsAgo', Acceptable range is: [0,N]");
        }

        Date end;
        // Cloned so the caller's calendar is left unchanged.
        Calendar fromCal = (Calendar) calendar.clone();
        fromCal.add(Calendar.MONTH, -monthsAgo);
        // Start is midnight on the 1st; e.g. now 15 Mar with monthsAgo 1 gives 1 Feb 00:00:00.
        fromCal.set(
                fromCal.get(Calendar.YEAR),
                fromCal.get(Calendar.MONTH),
                1,
                0,
                0,
                0);
        Date start = fromCal.getTime();

        // end is either the last moment of the last day of a past month...
        if (monthsAgo > 0) {
            // For that example end is 28 or 29 Feb at 23:59:59, whichever the year has.
            fromCal.set(
                    fromCal.get(Calendar.YEAR),
                    fromCal.get(Calendar.MONTH),
                    fromCal.getActualMaximum(Calendar.DAY_OF_MONTH),
                    fromCal.getActualMaximum(Calendar.HOUR_OF_DAY),
                    fromCal.getActualMaximum(Calendar.MINUTE),
                    fromCal.getActualMaximum(Calendar.SECOND));
            end = fromCal.getTime();
        }
        // ... or 'now' if this is the current month
        else {
            end = calendar.getTime();
        }

        return Pair.create(start, end);
    }

    public static String getMonthName(@NonNull Locale locale, int monthsAgo) {
        if (monthsAgo < 0) {
            throw new IllegalArgumentException(
                    "Invalid value for 'monthsAgo', Acceptable range is: [0,N]");
        }
        Calendar calendar = Calendar.getInstance(locale);
        // Counts back from the current time in the default time zone, not from a caller calendar.
        calendar.add(Calendar.MONTH, -monthsAgo);
        return calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, locale);
    }
}
