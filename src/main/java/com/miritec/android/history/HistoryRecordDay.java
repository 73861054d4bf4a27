/*
 * Accumulates one day's HistoryRecords in a set keyed by their start and end times. An incoming
 * record is dropped if it lies wholly outside the day; otherwise records overlapping it are
 * removed first. Earliest-start and latest-end markers are tracked as records arrive. From these,
 * getRefreshTime and getMissingStart tell HistoryLoader whether to fetch the day again or fill a
 * gap at its start.
 */
package com.miritec.android.history;

import com.miritec.android.shared.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * <p>A day's collection of {@link HistoryRecord} instances. Records overlapping a newly
 * added record are removed before it is stored.</p>
 */
public class HistoryRecordDay {
    private HistoryHashTable records;
    private long dayEnd;
    private long dayStart;
    private HistoryRecord earliest;
    private HistoryRecord latest;
    private long lastFetchTime;

    private int dayOffset;

    public HistoryRecordDay(int dayOffset) {
        this.dayOffset = dayOffset;
        dayStart = TimeFormatter.startOfDayMillis(dayOffset);
        dayEnd = TimeFormatter.endOfDayMillis(dayOffset);
        records = new HistoryHashTable();
    }

    public List<HistoryRecord> getRecords() {
        return records.toList();
    }

    public long getDayStart() {
        return dayStart;
    }

    public long getDayEnd() {
        return dayEnd;
    }

    public void addRecords(List<HistoryRecord> list) {
        if ( null == list ) return;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dayStart);
        for (HistoryRecord record : list) {
            long start = record.getStartTime();
            // A record is kept when it touches the half-open day [dayStart, dayEnd); one ending
            // before dayStart or starting at dayEnd or later is skipped.
            if (record.getEndTime() < dayStart || start >= dayEnd) {
                continue;
            }
            records.removeOverlapping(record);
            records.addRecord(record);
            trackBoundaries(record);
        }
    }

    /**
     * Returns 0, meaning no refresh, when the day's end no longer matches the end for the stored
     * offset, or when the latest record ended within the last five minutes (300000 ms). Otherwise
     * it returns dayEnd.
     */
    public long getRefreshTime() {
        if (dayEnd != TimeFormatter.endOfDayMillis(dayOffset)
                || ((null != latest) && (latest.getEndTime() >= System.currentTimeMillis() - 300000))) {
            return 0;
        }
        return dayEnd;
    }

    /**
     * Returns the earliest start if it lies more than 30 minutes (1800000 ms) after dayStart, so a
     * first record at 01:00 yields 01:00; otherwise returns 0.
     */
    public long getMissingStart() {
        if (records.isEmpty()) {
            return 0;
        }
        if (earliest.getStartTime() > dayStart + 1800000) {
            return earliest.getStartTime();
        }
        return 0;
    }

    public void trackBoundaries(HistoryRecord item) {
        if (earliest == null) {
            earliest = item;
        } else if (item.getStartTime() < earliest.getStartTime()) {
            earliest = item;
        }
        if (latest == null) {
            latest = item;
        } else if (item.getEndTime() > latest.getEndTime()) {
            latest = item;
        }
    }

    public long getLastFetchTime() {
        return lastFetchTime;
    }

    public void setLastFetchTime(long lastFetchTime) {
        this.lastFetchTime = lastFetchTime;
    }

    /**
     * add is routed through the synchronized addRecord so that both paths share one lock with
     * removeOverlapping.
     */
    private class HistoryHashTable extends HashSet<HistoryRecord> {
        @Override
        public boolean add(HistoryRecord object) {
            return addRecord(object);
        }

        public synchronized boolean addRecord(HistoryRecord item) {
            return super.add(item);
        }

        public List<HistoryRecord> toList() {
            return new ArrayList<>(this);
        }

        /**
         * When the new record starts later than an old one, the old one is removed if the new
         * start falls before its end. Otherwise it is removed if the new end passes its start. For
         * example, old 10–20 and new 15–25 removes old; old 10–20 and new 5–12 removes old; old
         * 10–20 and new 20–30 keeps old.
         */
        public synchronized void removeOverlapping(HistoryRecord item) {
            Iterator<HistoryRecord> iterator = iterator();
            while (iterator.hasNext()) {
                HistoryRecord old = iterator.next();
                if (item.getStartTime() > old.getStartTime()) {
                    if (item.getStartTime() < old.getEndTime()) {
                        iterator.remove();
                    }
                } else if (item.getEndTime() > old.getStartTime()) {
                    iterator.remove();
                }
            }
        }
    }

}
