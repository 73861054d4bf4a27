/*
 * Pairs a map location with the time span it was occupied, keeping start and end times in
 * milliseconds, a precomputed readable duration, and a flag for spans under two minutes. Both
 * constructors derive the flag and duration the same way, so a record rebuilt from a parcel
 * matches the original. Records sort newest first by start time, and equality combines the
 * inherited location equality with both times.
 */
package com.miritec.android.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.data.map.MapLocation;
import com.miritec.android.utils.TimeFormatter;

/**
 * Location with the time span during which it was occupied.
 */
public class HistoryRecord extends MapLocation implements Comparable {

    public final long startTime;
    public final long endTime;
    private LatLng point;
    private final String duration;

    /**
     * True if this is short location, that is a location which has been present for less than 2 minutes
     */
    public final boolean isShort;
    
    /**
     * Set from outside through setIndex; it is not written to the parcel, so it is zero after
     * unparceling.
     */
    private int index;

    @Override
    public int compareTo(Object another) {
        return compareByStartTime((HistoryRecord) another);
    }

    /**
     * Constructs history record from location data.
     *
     * @param location    Location
     * @param name        Name of address for this location
     * @param description Description of address for this location
     * @param startTime   start time
     * @param endTime     end time
     */
    public HistoryRecord(Location location, String name, String description, long startTime, long endTime) {
        super(location);
        setAddress(name, description);
        this.startTime = startTime;
        this.endTime = endTime;
        // Two minutes is 120000 ms; a span of 90000 ms gives true, while exactly 120000 ms gives
        // false.
        this.isShort = (endTime - startTime) < 2 * 60 * 1000;
        this.duration = TimeFormatter.formatDuration(this.startTime, this.endTime);
    }

    public HistoryRecord(Parcel in) {
        // The superclass reads its own fields first, matching the order in writeToParcel.
        super(in);
        startTime = in.readLong();
        endTime = in.readLong();
        this.isShort = (endTime - startTime) < 2 * 60 * 1000;
        this.duration = TimeFormatter.formatDuration(this.startTime, this.endTime);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
    
    public String getDuration() {
        return duration;
    }

    /**
     * Orders by descending start time: if this starts at 200 and v at 100, 100 - 200 is negative,
     * so this sorts before v.
     */
    public int compareByStartTime(HistoryRecord v) {
        if (v.startTime == startTime) {
            return 0;
        } else if (v.startTime - startTime < 0) {
            return -1;
        } else {
            return 1;
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(startTime);
        out.writeLong(endTime);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        return "HistoryRecord{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                "} " + super.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        HistoryRecord that = (HistoryRecord) o;

        return endTime == that.endTime && startTime == that.startTime;

    }

    @Override
    public int hashCode() {
        // Hashes only the two times; records that are equal share both times, so they hash alike.
        int result = (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        return result;
    }

    public static final Parcelable.Creator<HistoryRecord> CREATOR = new HistoryRecordCreator();

    /**
     * Built lazily from the inherited coordinates and cached; it is not parceled, so it is rebuilt
     * on first use after unparceling.
     */
    @Override
    public LatLng getPoint() {
        if (point == null) {
            point = new LatLng(getLatitude(), getLongitude());
        }
        return point;
    }
}
