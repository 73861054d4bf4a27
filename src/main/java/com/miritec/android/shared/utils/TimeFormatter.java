package com.miritec.android.shared.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.miritec.android.core360.R;
import com.miritec.utils360.error_handling.Life360SilentException;
import com.miritec.utils360.error_handling.Preconditions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Function;

/**
 * Static helpers. Calendar tests use the default time zone and locale, and most formatting goes
 * through StartupInitializer's context.
 */
public class TimeFormatter {

    /**
     * @return A time set for the time values passed in as parameters. e.g. 5:00pm to 8:00pm
     */
    public static String formatTimeRange(long start, long end) {
        String startString = formatTime(start);
        String endString = formatTime(end);

        // Both ends format to the minute, so two timestamps in the same minute collapse to one
        // time instead of "5:00pm to 5:00pm".
        if (!startString.equals(endString))
            return StartupInitializer.getInstance().getString(R.string.from_to_time, startString, endString);
        else
            return startString;
    }

    private static String formatDateTimeWithFlags(long startTime, int flags) {
        return DateUtils.formatDateTime(StartupInitializer.getInstance(), startTime, flags);
    }

    private static int getDateFlags() {
        // FORMAT_SHOW_TIME, with the hour cycle taken from the user's 24-hour setting.
        return DateUtils.FORMAT_SHOW_TIME | (DateFormat.is24HourFormat(StartupInitializer.getInstance()) ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR);
    }

    /**
     * @return 12h or 24h time, based on system settings and based on timestamp.
     */
    public static String formatTime(long timeStamp_ms) {
        // Lowercased, so 12-hour output reads like "5:00 pm".
        return formatDateTimeWithFlags(timeStamp_ms, getDateFlags()).toLowerCase();
    }

    /**
     * @return 12h or 24h time and date, based on system settings and based on timestamp.
     */
    public static String formatDateAndTime(long timestamp_ms) {
        return formatDateTimeWithFlags(timestamp_ms, DateUtils.FORMAT_SHOW_DATE | getDateFlags());
    }

    /**
     * @return Weekday name, date and 12h or 24h time, based on system settings and based on timestamp.
     */
    public static String formatWeekdayAndDate(long timestamp_ms) {
        return formatDateTimeWithFlags(timestamp_ms, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | getDateFlags());
    }

    /**
     * @return A string containing the date and time using "General: Month at Time". It will return time in 12 or 24 hour format based on user setting. Example: Mar 5 at 9:00pm
     */
    public static String formatEpochSeconds(long timeStamp_s) {
        // Seconds to milliseconds, e.g. 1,700 s becomes 1,700,000 ms.
        long timeStamp_ms = timeStamp_s * 1000;
        return formatMonthAtTime(timeStamp_ms);
    }

    /**
     * @return A string containing the date and time using "General: Month at Time". It will return time in 12 or 24 hour format based on user setting. Example: Mar 5 at 9:00pm
     */
    public static String formatMonthAtTime(long timeStamp_ms) {
        Context context = StartupInitializer.getInstance();
        int flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR;
        String date = DateUtils.formatDateTime(context, timeStamp_ms, flags);
        String time = formatTime(timeStamp_ms);

        return context.getString(R.string.general_month_at_time, date, time);
    }

    /**
     * @return A smart date. If it is today it will return the time. If it is this week it will return the abbreviated day of the week. If it is this year it will return month and day. Otherwise it will return month, day and year.
     */
    public static String formatSmartDate(long dateStamp) {
        String dateString;

        // Branch order matters: each test runs only once the narrower ones failed, so a date this
        // week but not today shows the weekday.
        if (TimeFormatter.isToday(dateStamp)) {
            dateString = TimeFormatter.formatTime(dateStamp);
        }
        else if (TimeFormatter.isThisWeek(dateStamp)) {
            dateString = TimeFormatter.formatDateTimeWithFlags(dateStamp, DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY);
        }
        else if (TimeFormatter.isThisYear(dateStamp)) {
            // SimpleDateFormat is not thread-safe, so each call builds its own.
            dateString = new SimpleDateFormat("MMM d", Locale.getDefault()).format(dateStamp);
        }
        else {
            dateString = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(dateStamp);
        }
        return dateString;
    }

    /**
     * @return A "last updated" label for the given time.
     */
    public static String formatLastUpdated(Context c, long updateTimeMillis) {
        // 1000 * 60 * 60 * 24 = 86,400,000, which fits in int before widening to long.
        final long MILLIS_IN_DAY = 1000 * 60 * 60 * 24;
        long nowMillis = System.currentTimeMillis();
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(nowMillis);
        Calendar fileCalendar = Calendar.getInstance();
        fileCalendar.setTimeInMillis(updateTimeMillis);

        // Under one day alone would also match yesterday evening, and day of month alone would
        // match the same date a month earlier, so both must hold. A future time gives a negative
        // difference and passes the first half.
        if (nowMillis - updateTimeMillis < MILLIS_IN_DAY && nowCalendar.get(Calendar.DAY_OF_MONTH) == fileCalendar.get(Calendar.DAY_OF_MONTH)) {
            return c.getString(R.string.last_updated_x, formatTime(updateTimeMillis));
        }
        else if (isPreviousDay(nowCalendar, fileCalendar)) {
            return c.getString(R.string.last_updated_yesterday_x, formatTime(updateTimeMillis));
        }
        else if (TimeFormatter.isThisWeek(updateTimeMillis)) {
            return c.getString(R.string.last_updated_x, TimeFormatter.formatDateTimeWithFlags(updateTimeMillis, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME));
        }
        else {
            return c.getString(R.string.last_updated_x, TimeFormatter.formatDateTimeWithFlags(updateTimeMillis, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_TIME));
        }
    }

    /**
     * @return A "since" label for the given time.
     */
    public static String formatSince(Context c, long updateTimeMillis) {
        final long MILLIS_IN_DAY = 1000 * 60 * 60 * 24;
        long nowMillis = System.currentTimeMillis();
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(nowMillis);
        Calendar fileCalendar = Calendar.getInstance();
        fileCalendar.setTimeInMillis(updateTimeMillis);

        // Same today test as in formatLastUpdated.
        if (nowMillis - updateTimeMillis < MILLIS_IN_DAY && nowCalendar.get(Calendar.DAY_OF_MONTH) == fileCalendar.get(Calendar.DAY_OF_MONTH)) {
            return c.getString(R.string.since_time, formatTime(updateTimeMillis));
        }
        else if (isPreviousDay(nowCalendar, fileCalendar)) {
            return c.getString(R.string.since_yesterday_time, formatTime(updateTimeMillis));
        }
        else if (TimeFormatter.isThisWeek(updateTimeMillis)) {
            // Arguments are the lowercased time first, then the weekday name.
            return c.getString(R.string.since_this_week_time, TimeFormatter.formatDateTimeWithFlags(updateTimeMillis, DateUtils.FORMAT_SHOW_TIME).toLowerCase(), TimeFormatter.formatDateTimeWithFlags(updateTimeMillis, DateUtils.FORMAT_SHOW_WEEKDAY));
        }
        else if (isThisYear(updateTimeMillis)) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM d", Locale.getDefault());
            return c.getString(R.string.since_time, sdf.format(updateTimeMillis));
        }
        else {
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault());
            return c.getString(R.string.since_time, sdf.format(updateTimeMillis));
        }
    }

    /*
     * Returns a day label in upper case.  For instance, "EARLIER TODAY", "YESTERDAY",
     * "SATURDAY", or "MAY 8, 2014".
     */
    public static String formatDayLabelUpper(Context c, long dayTimeMillis) {
        final long MILLIS_IN_DAY = 1000 * 60 * 60 * 24;
        long nowMillis = System.currentTimeMillis();
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(nowMillis);
        Calendar fileCalendar = Calendar.getInstance();
        fileCalendar.setTimeInMillis(dayTimeMillis);

        String retString = null;
        // Same today test as in formatLastUpdated.
        if (nowMillis - dayTimeMillis < MILLIS_IN_DAY && nowCalendar.get(Calendar.DAY_OF_MONTH) == fileCalendar.get(Calendar.DAY_OF_MONTH)) {
            retString = c.getString(R.string.earlier_today);
        }
        else if (isPreviousDay(nowCalendar, fileCalendar)) {
            retString = c.getString(R.string.yesterday);
        }
        else if (isWithinAWeek(dayTimeMillis, System.currentTimeMillis())) {
            retString = TimeFormatter.formatDateTimeWithFlags(dayTimeMillis, DateUtils.FORMAT_SHOW_WEEKDAY);
        }
        else if (isThisYear(dayTimeMillis)) {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault());
            retString = sdf.format(dayTimeMillis);
        }
        else {
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault());
            retString = sdf.format(dayTimeMillis);
        }

        // Uppercasing uses the default locale, so localized month and day names come out in that
        // locale's capitals.
        return retString.toUpperCase();
    }

    /**
     * @return true if calendar1 is the day before today
     */
    public static boolean isYesterday(Calendar calendar1) {
        long currentTimeMillis = System.currentTimeMillis();
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(currentTimeMillis);
        return isPreviousDay(calendar2, calendar1);
    }

    /**
     * @return true if calendar2 is the day before calendar1
     */
    public static boolean isPreviousDay(Calendar calendar1, Calendar calendar2) {
        int diffDayOfYear = calendar1.get(Calendar.DAY_OF_YEAR) - calendar2.get(Calendar.DAY_OF_YEAR);
        int diffYear = calendar1.get(Calendar.YEAR) - calendar2.get(Calendar.YEAR);
        // Across a year boundary, Jan 1 is day 1 and Dec 31 of a 365-day year is day 365, so the
        // difference is 1 - 365 = -364 with a year difference of 1. Using calendar2's own maximum
        // makes a 366-day year give -365.
        return (diffDayOfYear == 1 && diffYear == 0) ||  // same year
                (diffDayOfYear == 1 - calendar2.getActualMaximum(Calendar.DAY_OF_YEAR) && diffYear == 1);  // across a year boundary
    }

    /**
     * @return A string representation of an "epoch seconds" time value.
     */
    public static String formatRelativeEpochSeconds(Context context, long updateTimeSec) {
        return formatRelativeTime(context, updateTimeSec * 1000);
    }

    /**
     * @return the number of minutes elapsed since the given epoch timeMillis, or -1 if it is negative, not in the past, or the current time is unavailable.
     */
    public static long minutesElapsedSince(long timeMillis) {
        try {
            // The function reads the system clock, and a wrapped exception maps to -1 like the
            // other invalid cases.
            return TimeFormatter.minutesBetween(timeMillis, new Function<Void, Long>() {
                @Override
                public Long apply(Void input) throws Exception {
                    return System.currentTimeMillis();
                }
            });
        }
        catch (CurrentTimeUnavailableException cannotCheck) {
            return -1;
        }
    }

    /**
     * @return The rounded-down number of minutes which have elapsed since this epoch millis through now, the time as reported by the given function.
     * @throws CurrentTimeUnavailableException If the function can't produce a current time.
     */
    static long minutesBetween(long epochMillis, Function<Void, Long> currentMillisFunction) throws CurrentTimeUnavailableException {
        // Negative input returns -1 before the clock function is called.
        if (epochMillis < 0) { return -1; } // error: invalid range
        try {
            // The Void parameter only admits null.
            Long nowEpochMillis = currentMillisFunction.apply(null);
            if (nowEpochMillis == null) {
                return -1;
            }
            long deltaMillis = nowEpochMillis - epochMillis;
            // A current time equal to or before epochMillis gives -1, the same value as the error
            // cases.
            if (deltaMillis <= 0) {
                return -1;
            }
            // Integer division rounds down: 119,999 ms is 1 minute and 59,999 ms is 0.
            return deltaMillis / 60000; // (1000ms/sec * 60 sec/min)
        }
        catch (Exception e) {
            throw new CurrentTimeUnavailableException(e);
        }
    }

    /**
     * @return A string representation of a timestamp that is more suitable for things that were seen "n" seconds or minutes ago.
     */
    public static String formatRelativeTime(Context context, long updateTimeMillis) {
        if (updateTimeMillis < 0) {
            return context.getString(R.string.unknown);
        }
        long nowMillis = System.currentTimeMillis();
        long offset = nowMillis - updateTimeMillis;
        if (offset <= 0) {
            // Up to ten minutes ahead of the clock still reads "now". An offset of -599,999 ms
            // gives now, while -600,000 ms gives the full date and time.
            if (offset > -10 * DateUtils.MINUTE_IN_MILLIS) { return context.getString(R.string.now); }
            // Time in the future. Return the date.
            return formatDateTimeWithFlags(updateTimeMillis, DateUtils.FORMAT_SHOW_DATE | getDateFlags());
        }
        else if (offset < 30 * DateUtils.SECOND_IN_MILLIS) {
            return context.getString(R.string.now);
        }
        else {
            // The clock is read again here, so "now" may be slightly later than nowMillis. Output
            // is abbreviated with second granularity.
            CharSequence cs = DateUtils.getRelativeTimeSpanString(updateTimeMillis, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL);
            return cs.toString();
        }
    }

    /**
     * @return the number of days since the given epoch timeMillis according to the system time, or 0 if it is not in the past.
     */
    public static long daysSince(long updateTimeMillis) {
        long nowLocal = System.currentTimeMillis();
        // Ensure that updateTime is in the past.
        if (updateTimeMillis > nowLocal || updateTimeMillis <= 0) { return 0; }

        // Whole days, rounded down: 36 hours is 129,600,000 ms and gives 1, while 50 hours gives
        // 2.
        long deltaMillis = nowLocal - updateTimeMillis;
        if (deltaMillis < DateUtils.DAY_IN_MILLIS) {
            return 0;
        }
        else if (deltaMillis < 2 * DateUtils.DAY_IN_MILLIS) {
            return 1;
        }
        else {
            return (deltaMillis / DateUtils.DAY_IN_MILLIS);
        }
    }

    /**
     * @return "today", "yesterday" or the number of days since the given epoch timeMillis.
     */
    public static String formatDaysAgo(Context context, long updateTimeMillis) {
        long days = daysSince(updateTimeMillis);
        if (days == 0) {
            return context.getString(R.string.today);
        }
        else if (days == 1) {
            return context.getString(R.string.yesterday);
        }
        else {
            // The count is joined directly to the days_ago string, so any space between them must
            // come from that resource.
            return days + context.getString(R.string.days_ago);
        }
    }

    /**
     * @return String with lowercase characters representing the ordering of date fields, followed by "24" or "12" for the hour format. 'm' for month, 'd' for day and 'y' for year. Example: mdy for 3/31/2013 or dmy for 31/3/2013. The ordering is determined by the locale of the phone.
     */
    public static String getDateFormatPattern(Context context) {
        Preconditions.checkNotNull(context);

        if (context == null) { return ""; }

        // Create a calendar date that we can set to a simple date known, which will be the 25th of dec 2013. We can use its format() method to guarantee these well-defined strings.
        Calendar firstDateOfYear = Calendar.getInstance(Locale.US);
        // Dec 25 2013 yields three pieces, 25, 12 and 2013, that differ from each other, and a day
        // above 12 cannot be read as a month, so each piece names exactly one field. Only the date
        // fields are set; the current time of day stays but is not formatted.
        firstDateOfYear.set(Calendar.YEAR, 2013);
        firstDateOfYear.set(Calendar.MONTH, Calendar.DECEMBER);
        firstDateOfYear.set(Calendar.DAY_OF_MONTH, 25);

        // The strings are likely of the format 25/12/2013 or 2013-12-25 or 25.12.2013 or some variation depending on the locale. So we split on these characters. We then need to determine the order that each matches which tells us the patter for reconstructing the format.
        String longDateString = DateFormat.getDateFormat(context).format(firstDateOfYear.getTime());
        // We remove whitespace since some of these formats include spaces, e.g. "25. 12. 2013".
        longDateString = longDateString.replaceAll("\\s", "");
        // Separators are tried in turn: slash, then dot, then hyphen. The first split giving
        // exactly three pieces is kept.
        String split[] = longDateString.split("/");
        if (split.length != 3) {
            split = longDateString.split("\\.");
            if (split.length != 3) { split = longDateString.split("-"); }
        }

        // The fields follow the order of the pieces in the formatted string.
        StringBuilder fields = new StringBuilder();
        // Any other piece count falls back to "mdy" and reports the locale, and the hour suffix is
        // still appended, e.g. "mdy12".
        if (split.length != 3) {
            // Show a default format, since the strings didn't parse correctly.
            fields.append("mdy");
            Life360SilentException.report(new Throwable("Error, couldn't parse date format for" + Locale.getDefault().toString()));
        }
        else {
            for (String piece : split) {
                // A piece matching none of the three values, such as a two-digit year "13", adds
                // no letter, so the result can have fewer than three letters before the hour
                // suffix.
                if (piece.equals("25")) {
                    fields.append("d");
                }
                else if (piece.equals("12")) {
                    fields.append("m");
                }
                else if (piece.equals("2013")) {
                    fields.append("y");
                }
            }
        }

        // Append the 12/24 hour time indicator
        fields.append(DateFormat.is24HourFormat(context) ? "24" : "12");
        return fields.toString();
    }

    /**
     * @return Time in milliseconds for the end of the day that is a number of days from now. E.g. If right now the date is Sunday June 24 and offsetDays is -1, then this method will return the time of Saturday June 23 at 23:59:59.999. offsetDays can be positive, zero or negative.
     */
    public static long endOfDayMillis(int offsetDays) {
        Calendar calendar = Calendar.getInstance();
        // The day offset is applied first, then the time fields are pushed to their maximums in
        // the default time zone, normally 23:59:59.999.
        calendar.add(Calendar.DATE, offsetDays);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
        return calendar.getTimeInMillis();
    }

    /**
     * @return Time in milliseconds for the start of the day that is a number of days from now. E.g. If right now the date is Sunday June 24 and offsetDays is -1, then this method will return the time of Saturday June 23 at 0:00:00. offsetDays can be positive, zero or negative.
     */
    public static long startOfDayMillis(int offsetDays) {
        Calendar calendar = Calendar.getInstance();
        // The day offset is applied first, then the time fields are set to their minimums,
        // normally 0:00:00.000.
        calendar.add(Calendar.DATE, offsetDays);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));
        return calendar.getTimeInMillis();
    }

    /**
     * @return true if the given millisecond timestamp is still on today.
     */
    public static boolean isToday(long epochTimeMillis) {
        return isSameDay(epochTimeMillis, System.currentTimeMillis());
    }

    /**
     * @return true if the given epoch milli timestamps are on the same calendar day
     */
    public static boolean isSameDay(long epochTimeMillis, long epochLastTimeMillis) {
        Calendar currentTimeCal = Calendar.getInstance();
        currentTimeCal.setTimeInMillis(epochTimeMillis);
        Calendar lastTimeCal = Calendar.getInstance();
        lastTimeCal.setTimeInMillis(epochLastTimeMillis);
        // Day of month alone would match the same date in another month, so month and year are
        // compared too.
        return currentTimeCal.get(Calendar.DAY_OF_MONTH) == lastTimeCal.get(Calendar.DAY_OF_MONTH) && currentTimeCal.get(Calendar.MONTH) == lastTimeCal.get(Calendar.MONTH) && currentTimeCal.get(Calendar.YEAR) == lastTimeCal.get(Calendar.YEAR);
    }

    /**
     * @return true if the given millisecond timestamp is still on this week.
     */
    public static boolean isThisWeek(long epochTimeMillis) {
        return isSameWeek(epochTimeMillis, System.currentTimeMillis());
    }

    /**
     * @return true if the given epoch milli timestamps are on the same calendar week
     */
    public static boolean isSameWeek(long epochTimeMillis, long epochLastTimeMillis) {
        Calendar currentTimeCal = Calendar.getInstance();
        currentTimeCal.setTimeInMillis(epochTimeMillis);
        Calendar lastTimeCal = Calendar.getInstance();
        lastTimeCal.setTimeInMillis(epochLastTimeMillis);
        // Month must also match, so two days in the same week of year on either side of a month
        // end, such as Apr 30 and May 2, count as different weeks. The first day of the week
        // follows the default locale.
        return currentTimeCal.get(Calendar.WEEK_OF_YEAR) == lastTimeCal.get(Calendar.WEEK_OF_YEAR) && currentTimeCal.get(Calendar.MONTH) == lastTimeCal.get(Calendar.MONTH) && currentTimeCal.get(Calendar.YEAR) == lastTimeCal.get(Calendar.YEAR);
    }

    /**
     * @return true if the given epoch milli timestamps are in a range within 1 week of each other
     */
    public static boolean isWithinAWeek(long epochTimeMillis, long epochLastTimeMillis) {
        Calendar currentTimeCal = Calendar.getInstance();
        currentTimeCal.setTimeInMillis(epochTimeMillis);
        Calendar lastTimeCal = Calendar.getInstance();
        lastTimeCal.setTimeInMillis(epochLastTimeMillis);
        int currentDay = currentTimeCal.get(Calendar.DAY_OF_YEAR);
        int lastDay = lastTimeCal.get(Calendar.DAY_OF_YEAR);
        int currentYear = currentTimeCal.get(Calendar.YEAR);
        int lastYear = lastTimeCal.get(Calendar.YEAR);

        // Day-of-year differences strictly between -7 and 7 count within one year, and 358 is 365
        // - 7 for pairs spanning New Year. Example: Jan 2 (day 2) against Dec 30 of the prior
        // common year (day 364) gives -362, below -358 with a year difference of 1, so true. Only
        // dates are compared, not times of day.
        return (currentDay - lastDay < 7 && currentDay - lastDay > -7 && currentYear == lastYear) || (currentDay - lastDay < -358 && currentYear - lastYear == 1) || (currentDay - lastDay > 358 && currentYear - lastYear == -1);
    }

    /**
     * @return true if the given millisecond timestamp is still on this year.
     */
    public static boolean isThisYear(long epochTimeMillis) {
        return isSameYear(epochTimeMillis, System.currentTimeMillis());
    }

    /**
     * @return true if the given epoch milli timestamps are on the same calendar year
     */
    public static boolean isSameYear(long epochTimeMillis, long epochLastTimeMillis) {
        Calendar currentTimeCal = Calendar.getInstance();
        currentTimeCal.setTimeInMillis(epochTimeMillis);
        Calendar lastTimeCal = Calendar.getInstance();
        lastTimeCal.setTimeInMillis(epochLastTimeMillis);
        return currentTimeCal.get(Calendar.YEAR) == lastTimeCal.get(Calendar.YEAR);
    }

    /**
     * Format clock time in 12 or 24 hour format.
     * Example: 9:45 or 21:45
     */
    public static CharSequence formatClockTime(Context context, Calendar calendar) {
        if (DateFormat.is24HourFormat(context)) {
            return DateFormat.format("HH:mm", calendar);
        }
        else {
            return DateFormat.format("h:mm a", calendar);
        }
    }

    /**
     * Format a duration in a proper way given its millis
     * Example: 45 min, 5 hr 1min, 5 days 5 hr
     *
     * @param duration in millis
     */
    public static String formatDuration(Context context, long duration) {
        // Under a minute, including negative durations, gives an empty string. Exactly one hour
        // stays in minutes (60). Up to one day gives hours plus leftover minutes, e.g. 5 and 1.
        // Longer gives days plus leftover hours, e.g. 125 h gives 5 and 5.
        if (duration >= DateUtils.MINUTE_IN_MILLIS)
            if (duration <= DateUtils.HOUR_IN_MILLIS)
                return String.format(context.getString(R.string.format_mins), TimeUnit.MILLISECONDS.toMinutes(duration));
            else if (duration > DateUtils.HOUR_IN_MILLIS && duration <= DateUtils.DAY_IN_MILLIS)
                return String.format(context.getString(R.string.format_hrs_mins), TimeUnit.MILLISECONDS.toHours(duration), (TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(duration))));
            else
                return String.format(context.getString(R.string.format_day_hrs), TimeUnit.MILLISECONDS.toDays(duration), (TimeUnit.MILLISECONDS.toHours(duration) - TimeUnit.DAYS.toHours(
                        TimeUnit.MILLISECONDS.toDays(duration))));
        else
            return "";
    }

    /**
     * Format a time range including the duration
     * Example: 5:00pm to 8:00pm (3hr)
     */
    public static String formatTimeRangeWithDuration(Context context, long startTime, long endTime) {
        String timeRange = TimeFormatter.formatTimeRange(startTime, endTime);
        // An end before the start gives a negative duration, which formats as empty, leaving only
        // the range.
        long duration = endTime - startTime;
        String durationFormatted = formatDuration(context, duration);
        if (!TextUtils.isEmpty(durationFormatted))
            return timeRange + " (" + durationFormatted + ")";
        else
            return timeRange;
    }

    /**
     * Parse String into Date, extracted from a string with a particular format.
     *
     * @param string : the input string from which to extract the data.
     * @param format : the format of the string from which we want to extract the date. The method uses the US locale to extract the data.
     * @return Object Date extracted from the string. Null if source string is null, format is null or the string can't be parsed.
     */
    public static Date parseDate(String string, String format) {
        if (string == null || format == null) {
            return null;
        }

        // Locale.US fixes month and day names, so "Mar" parses regardless of the device language.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        try {
            java.util.Date jDate = sdf.parse(string);
            return new Date(jDate.getTime());
        }
        catch (ParseException e) {
            return null;
        }
    }

    /**
     * Look at the birth date and today's date to compute the age.
     *
     * @param birth date
     * @return Int age in years as an int. A null or future birth date gives 0.
     */
    public static int ageInYears(Date birth) {
        if (birth == null) {
            return 0;
        }
        Calendar today = Calendar.getInstance();
        Calendar bday = Calendar.getInstance();
        bday.setTime(birth);

        // A birth date in the future gives age 0
        if (bday.after(today)) { return 0; }

        int todayYear = today.get(Calendar.YEAR);
        int bdayYear = bday.get(Calendar.YEAR);
        int todayYtDay = today.get(Calendar.DAY_OF_YEAR);
        int bdayYtDay = bday.get(Calendar.DAY_OF_YEAR);
        int todayMonth = today.get(Calendar.MONTH);
        int bdayMonth = bday.get(Calendar.MONTH);
        int todayDayOfMonth = today.get(Calendar.DAY_OF_MONTH);
        int bdayDayOfMonth = bday.get(Calendar.DAY_OF_MONTH);

        int age = 0;
        int diffOfYtDay = bdayYtDay - todayYtDay;
        // A birthday more than three days of the year ahead, or in a later month, has not come yet
        // this year. Closer cases are settled by month and day, since the same date can sit one
        // day-of-year apart in leap and common years. Example: born Mar 10 2000 (day 70), today
        // Mar 9 2023 (day 68) gives a difference of 2, the same month and 10 > 9, so the age is 23
        // - 1 = 22.
        if (diffOfYtDay > 3 || bdayMonth > todayMonth) {
            age = todayYear - bdayYear - 1;
        }
        else {
            age = todayYear - bdayYear;
            if (bdayMonth == todayMonth && bdayDayOfMonth > todayDayOfMonth) {
                --age;
            }
        }
        return age;
    }
}
