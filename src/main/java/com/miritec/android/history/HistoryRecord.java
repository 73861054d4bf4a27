/*
 * Holds one history entry: a location from AbstractLocation spanning a start and end time, plus an
 * optional trip id, score, battery level, speed and drive SDK status. Records compare by start
 * time with the latest first, and they are equal only when both times and the base location match.
 * Parcels carry the base data, both times and the trip id, and recordId is rebuilt from the times
 * when read back. computeScore and computeDistance sum straight-line distances over trailing trip
 * records.
 */
package com.miritec.android.history;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.map.models.AbstractLocation;
import com.miritec.android.shared.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

/**
 * An entry in the user's location history.
 * Same as {@link AbstractLocation} with added Location Stamps for start and end time.
 */
public class HistoryRecord extends AbstractLocation implements Comparable {

    /**
     * A formatted time range from TimeFormatter for built and parceled records; the copy
     * constructor keeps the source's id even when the times change.
     */
    private final String recordId;

    public final long startTime;

    public final long endTime;

    private int score;

    private String tripId;

    private String driveSdkStatus = "";

    private int batteryLevel;

    private double speed;

    /**
     * Built lazily by getPoint and shared by the copy constructor.
     */
    private LatLng point;

    /**
     * Create an empty zero-time history record.
     */
    public HistoryRecord() {
        super((Location) null);
        this.startTime = 0;
        this.endTime = 0;
        recordId = "";
    }

    public HistoryRecord(Location location, String accuracy, String address, long startTime, long endTime) {
        super(location);
        setAddress(accuracy, address);
        this.startTime = startTime;
        this.endTime = endTime;
        recordId = TimeFormatter.formatTimeRange(this.startTime, this.endTime);
    }

    /**
     * Reads back in the order writeToParcel writes: base data, start, end, trip id. Score, battery
     * level, speed and drive SDK status are not parceled.
     */
    public HistoryRecord(Parcel in) {
        super(in);
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        tripId = in.readString();
        recordId = TimeFormatter.formatTimeRange(startTime, endTime);
    }

    /**
     * Copies the location, id, point and score with new times; the trip id, battery level, speed
     * and drive SDK status are not copied.
     */
    public HistoryRecord(HistoryRecord src, long startTime, long endTime) {
        super(src);
        this.startTime = startTime;
        this.endTime = endTime;
        recordId = src.recordId;
        point = src.point;
        this.score = src.score;
    }

    public static final Parcelable.Creator<HistoryRecord> CREATOR = new Parcelable.Creator<HistoryRecord>() {
        @Override
        public HistoryRecord createFromParcel(Parcel in) {
            return new HistoryRecord(in);
        }

        @Override
        public HistoryRecord[] newArray(int size) {
            return new HistoryRecord[size];
        }
    };

    /**
     * <p>Compares this object to the specified object to determine their relative
     * order.</p>
     *
     * @param another the object to compare to this instance.
     * @return a negative integer if this instance is less than {@code another};
     * a positive integer if this instance is greater than
     * {@code another}; 0 if this instance has the same order as
     * {@code another}.
     * @throws ClassCastException if {@code another} cannot be converted into something
     *                            comparable to {@code this} instance.
     */
    @Override
    public int compareTo(Object another) {
        return compareStartTime((HistoryRecord) another);
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    public String getRecordId() {
        return recordId;
    }

    /**
     * Orders by start time descending: with this.start = 200 and other.start = 100 it returns -1,
     * so later records sort first.
     */
    public int compareStartTime(HistoryRecord other) {
        if (other.startTime == startTime) {
            return 0;
        } else {
            return (other.startTime < startTime) ? -1 : 1;
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(startTime);
        out.writeLong(endTime);
        out.writeString(tripId);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
    @Override
    public String toString() {
        final Date timeStart = new Date(startTime);
        final Date timeEnd = new Date(endTime);

        return "HistoryRecord{" +
                "startTime=" + timeStart +
                ", endTime=" + timeEnd +
                ", iMoving " + isInTransit() +
                ", tripId " + tripId +
                ", battery " + batteryLevel +
                ", driveSDKStatus " + driveSdkStatus +
                "} " + super.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        HistoryRecord that = (HistoryRecord) o;

        if (endTime != that.endTime) return false;
        return startTime == that.startTime;
    }

    @Override
    public int hashCode() {
        // Hashes only the two times, which is consistent with equals, since equal records always
        // share them.
        int result = (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        return result;
    }

    @Override
    public LatLng getPoint() {
        if (point == null) {
            point = new LatLng(getLatitude(), getLongitude());
        }
        return point;
    }

    public boolean isInTransit() {
        return inTransit;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
        // Once a non-empty trip id marks a record as in transit, a later empty id does not clear
        // the flag.
        inTransit |= !TextUtils.isEmpty(tripId);
    }

    public String getTripId() {
        return tripId;
    }

    public void setBatteryLevel(int level) {
        batteryLevel = level;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setDriveSdkStatus(String driveSdkStatus) {
        this.driveSdkStatus = driveSdkStatus;
    }

    public String getDriveSdkStatus() {
        return driveSdkStatus;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    /**
     * Walks backwards from the end of the list and collects records while each has a non-empty
     * trip id and has ended by currTime. It stops at the first record that fails either test. The
     * result is defaultScore plus the rounded distance in metres over the collected records, so
     * 10.0 plus 1,234 m gives 1244.
     */
    public static int computeScore(List<HistoryRecord> records, double defaultScore, long currTime) {
        final ArrayList<HistoryRecord> tempList = new ArrayList<>();
        ListIterator<HistoryRecord> iter = records.listIterator(records.size());
        // Iterate backwards through the list
        while (iter.hasPrevious()) {
            final HistoryRecord curr = iter.previous();
            if(curr.tripId == null || curr.tripId.isEmpty()){
                break;
            }
            if(currTime < curr.getEndTime()){
                break;
            }
            tempList.add(curr);
        }

        int finalScore = Math.round((float) defaultScore + HistoryRecord.computeDistance(tempList));
        return finalScore;
    }

    /**
     * Sums Location.distanceTo in metres between each pair of neighbouring points and rounds the
     * total. A null, empty or one-item list gives 0, and the sum does not depend on list
     * direction.
     */
    public static int computeDistance(List<HistoryRecord> records) {
        final Location location2 = new Location("");
        final Location location1 = new Location("");
        float distance = 0f;
        if (records != null && !records.isEmpty()) {
            for (int i = 1; i < records.size(); i++) {
                final LatLng firstPoint = records.get(i).getPoint();
                location1.setLatitude(firstPoint.latitude);
                location1.setLongitude(firstPoint.longitude);
                final LatLng secondPoint = records.get(i-1).getPoint();
                location2.setLatitude(secondPoint.latitude);
                location2.setLongitude(secondPoint.longitude);
                distance += location2.distanceTo(location1);
            }
        }
        return Math.round(distance);
    }
}
