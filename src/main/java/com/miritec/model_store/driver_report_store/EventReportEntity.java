/*
 * Models a drive event report as a DriveReportEntity holding a list of trip entities, and lets
 * both travel through an Android Parcel. The event's identity lives in EventReportEntityId, which
 * folds its parts into one colon-separated string for the parent id and also keeps start time, end
 * time and event type as fields. Each Parcelable here writes its parent's fields first and then
 * its own, and its Parcel constructor reads them back in the same order, so the read and write
 * sequences must be changed together.
 */
package com.miritec.model_store.driver_report_store;

import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;

import java.util.ArrayList;
import java.util.Locale;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * A collection of trips that belong to a drive event.
 */
@Getter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class EventReportEntity extends DriveReportEntity {

    /**
     * A trip representation that is associated with the event.
     */
    @Getter
    @ToString(callSuper = true)
    @EqualsAndHashCode(callSuper = true)
    public static class TripReportEntity extends Entity<Identifier<String>> {
        private long startTime;
        private long endTime;
        private double distance;
        private double averageSpeed;
        private double topSpeed;
        private int score;
        private int crashCount;
        private int distractedCount;
        private int rapidAccelerationCount;
        private int speedingCount;
        private int hardBrakingCount;
        private int userTag;

        /**
         * distance, averageSpeed and topSpeed arrive as boxed Double and are unboxed into
         * primitive fields, so passing null for any of them throws NullPointerException.
         */
        public TripReportEntity(Identifier<String> id,
                                long startTime,
                                long endTime,
                                Double distance,
                                Double averageSpeed,
                                Double topSpeed,
                                int score,
                                int crashCount,
                                int distractedCount,
                                int rapidAccelerationCount,
                                int speedingCount,
                                int hardBrakingCount,
                                int userTag) {
            super(id);
            this.startTime = startTime;
            this.endTime = endTime;
            this.distance = distance;
            this.averageSpeed = averageSpeed;
            this.topSpeed = topSpeed;
            this.score = score;
            this.crashCount = crashCount;
            this.distractedCount = distractedCount;
            this.rapidAccelerationCount = rapidAccelerationCount;
            this.speedingCount = speedingCount;
            this.hardBrakingCount = hardBrakingCount;
            this.userTag = userTag;
        }

        /**
         * Reads the Entity part through super(in), then the twelve fields in the exact order
         * writeToParcel writes them; the long, double and int reads must line up with writeLong,
         * writeDouble and writeInt, or every later field comes out shifted.
         */
        public TripReportEntity(Parcel in) {
            super(in);
            startTime = in.readLong();
            endTime = in.readLong();
            distance = in.readDouble();
            averageSpeed = in.readDouble();
            topSpeed = in.readDouble();
            score = in.readInt();
            crashCount = in.readInt();
            distractedCount = in.readInt();
            rapidAccelerationCount = in.readInt();
            speedingCount = in.readInt();
            hardBrakingCount = in.readInt();
            userTag = in.readInt();
        }

        /**
         * Android finds this CREATOR when it rebuilds a TripReportEntity from a parcel, which is
         * how readArrayList in the outer class restores the trips.
         */
        public static final Parcelable.Creator<TripReportEntity> CREATOR = new Parcelable.Creator<TripReportEntity>() {
            @Override
            public TripReportEntity createFromParcel(Parcel in) {
                return new TripReportEntity(in);
            }

            @Override
            public TripReportEntity[] newArray(int size) {
                return new TripReportEntity[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parent's fields must go first because the Parcel constructor calls super(in)
            // before it reads any of these.
            super.writeToParcel(dest, flags);
            dest.writeLong(startTime);
            dest.writeLong(endTime);
            dest.writeDouble(distance);
            dest.writeDouble(averageSpeed);
            dest.writeDouble(topSpeed);
            dest.writeInt(score);
            dest.writeInt(crashCount);
            dest.writeInt(distractedCount);
            dest.writeInt(rapidAccelerationCount);
            dest.writeInt(speedingCount);
            dest.writeInt(hardBrakingCount);
            dest.writeInt(userTag);
        }
    }

    /**
     * The trips of this event.
     */
    ArrayList<TripReportEntity> trips;

    /**
     * The list is stored by reference, not copied, so later changes the caller makes to it show up
     * in this entity.
     */
    public EventReportEntity(EventReportEntityId id, ArrayList<TripReportEntity> trips) {
        super(id);
        this.trips = trips;
    }

    public EventReportEntity(Parcel in) {
        super(in);
        // readArrayList needs TripReportEntity's class loader to find the CREATOR for each element
        // that writeList wrote; a list written as null comes back as null.
        trips = in.readArrayList(TripReportEntity.class.getClassLoader());
    }

    public static final Parcelable.Creator<EventReportEntity> CREATOR = new Parcelable.Creator<EventReportEntity>() {
        @Override
        public EventReportEntity createFromParcel(Parcel in) {
            return new EventReportEntity(in);
        }

        @Override
        public EventReportEntity[] newArray(int size) {
            return new EventReportEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList records each trip together with its class so the read side can rebuild it
        // through CREATOR.
        dest.writeList(trips);
    }

    /**
     * Event type for the drive report.
     */
    public enum DriveEventType {
        HARD_BRAKING, SPEEDING, RAPID_ACCELERATION, DISTRACTED
    }

    /**
     * Event report id, composed of two ids, the event type and the event's start and end time.
     */
    @Getter
    @ToString(callSuper = true)
    @EqualsAndHashCode(callSuper = true)
    public static class EventReportEntityId extends DriveReportId {

        private final long startTime;
        private final long endTime;
        private final DriveEventType type;

        public EventReportEntityId(String html,
                                   String baseText,
                                   DriveEventType person,
                                   long startTime,
                                   long endTime) {
            // Builds the parent id string as html:baseText:TYPE:start:end, e.g. html "a", baseText
            // "b", SPEEDING, 100 and 200 give "a:b:SPEEDING:100:200"; Locale.US keeps the numbers
            // in ASCII digits whatever the device locale, and a null person throws
            // NullPointerException at name().
            super(String.format(Locale.US, "%s:%s:%s:%d:%d", html, baseText, person.name(), startTime, endTime),
                    html,
                    baseText);
            this.startTime = startTime;
            this.endTime = endTime;
            // The event type passed as person is kept here, next to the two times, so they are
            // readable through the generated getters without parsing the composed string.
            this.type = person;
        }
    }

}
