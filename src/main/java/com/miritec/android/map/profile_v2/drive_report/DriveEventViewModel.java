/*
 * Row models for a drive report list, in three kinds chosen by constructor: a drive row with
 * formatted distance and time range, a date divider with a weekday label, and an overview row with
 * only an order and event type. Fields a kind does not use are left null.
 */
package com.miritec.android.map.profile_v2.drive_report;

import android.content.Context;

import com.miritec.android.map.profile_v2.DriveEventType;
import com.miritec.utils360.units.UnitConverter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lombok.NonNull;

public class DriveEventViewModel {
    enum Type {
        DATE_DIVIDER, DRIVE, OVERVIEW;

        /**
         * Mirrors the ordinal, so DATE_DIVIDER is 0, DRIVE is 1 and OVERVIEW is 2.
         */
        private final int value;

        private Type() {
            this.value = this.ordinal();
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over the constants; any unmatched value, such as 7 or -1, falls back to
         * DRIVE instead of failing.
         */
        public static Type fromValue(int value) {
            for (Type type : Type.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return DRIVE;
        }
    }

    /**
     * Package-visible and left unwrapped by a getter; it is null for overview rows.
     */
    final Date startDate;

    private final Type type;
    private final String dateLabel;
    private final String timeRange;
    private final String distance;
    private final int order;
    private final DriveEventType eventType;
    private final String title;

    public Type getType() {
        return type;
    }

    public DriveEventType getEventType() {
        return eventType;
    }

    public int getOrder() {
        return order;
    }

    public String getDateLabel() {
        return dateLabel;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public String getDistance() {
        return distance;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Builds a DRIVE row; the four required arguments are checked by hand and throw
     * NullPointerException, while title may be null.
     */
    public DriveEventViewModel(@NonNull Context context, @NonNull DriveEventType eventType, @NonNull Date startAt, @NonNull Date endAt, double distance, String title, int order) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (eventType == null) {
            throw new NullPointerException("eventType");
        }
        if (startAt == null) {
            throw new NullPointerException("startDate");
        }
        if (endAt == null) {
            throw new NullPointerException("endDate");
        }
        this.startDate = startAt;
        this.order = order;
        this.eventType = eventType;
        this.title = title;
        this.type = Type.DRIVE;
        // The double distance is narrowed to float before formatting.
        this.distance = UnitConverter.formatTripDistance(context, (float) distance,true,false);
        DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
        // Locale.US only affects the separator; each time uses the default locale's short style,
        // so a 9:05 to 9:40 drive could read "9:05 AM - 9:40 AM".
        this.timeRange = String.format(Locale.US,"%s - %s", timeFormat.format(startAt), timeFormat.format(endAt));
        this.dateLabel = null;
    }

    public DriveEventViewModel(Date date) {
        this.type = Type.DATE_DIVIDER;
        this.startDate = date;
        this.order = 0;
        this.timeRange = null;
        this.distance = null;
        // The pattern is resolved in the default locale, so a date could read "Monday Mar 04".
        this.dateLabel = new SimpleDateFormat("EEEE MMM dd").format(date);
        this.eventType = null;
        this.title = null;
    }

    /**
     * Builds an OVERVIEW row with no dates, text or title, so only getOrder and getEventType
     * return data.
     */
    public DriveEventViewModel(int order, @NonNull DriveEventType type) {
        if (type == null) {
            throw new NullPointerException("eventType");
        }
        this.order = order;
        this.eventType = type;
        this.type = Type.OVERVIEW;
        this.startDate = null;
        this.timeRange = null;
        this.distance = null;
        this.dateLabel = null;
        this.title = null;
    }
}
