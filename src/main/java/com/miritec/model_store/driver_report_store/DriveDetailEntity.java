/*
 * Holds one drive's details on top of the drive report identity: start and end time, distance, top
 * speed, a list of timed location events and a drive mode. It flattens these to and from an
 * Android Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, after the superclass has handled its own part. Each CREATOR gives Android a way to
 * rebuild instances. Nested events are written with writeList and read back with readArrayList,
 * using the event class's own loader.
 */
package com.miritec.model_store.driver_report_store;

import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;

import java.util.ArrayList;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class DriveDetailEntity extends DriveReportEntity {
    /**
     * Parcels store this enum by ordinal, so reordering or inserting constants changes what
     * earlier written values decode to.
     */
    public enum DriveMode {
        DRIVE, PASSENGER, UNKNOWN
    }

    @ToString(callSuper = true)
    @EqualsAndHashCode(callSuper = true)
    public static class DriveDetailEntityId extends DriveReportId {

        /**
         * The parameters arrive as user, circle, drive id but are passed up with the drive id
         * first, because DriveReportId takes the drive id as its identifier value.
         */
        public DriveDetailEntityId(String userId, String circleId, String driveDetailId) {
            super(driveDetailId, userId, circleId);

        }

    }

    private ArrayList<DriveDetailEventEntity> events;
    private final Double distance;

    private final Double topSpeed;


    private final long startTime;

    private final long endTime;
    private final DriveMode driveMode;

    public DriveDetailEntity(DriveReportId id, long startTime, long endTime, Double distance, Double topSpeed, ArrayList<DriveDetailEventEntity> events) {
        // Callers that do not know the mode get UNKNOWN.
        this(id, startTime, endTime, distance, topSpeed, events, DriveMode.UNKNOWN);
    }

    public DriveDetailEntity(DriveReportId id, long startTime, long endTime, Double distance, Double topSpeed, ArrayList<DriveDetailEventEntity> events, DriveMode mode) {
        super(id);
        this.startTime = startTime;
        this.endTime = endTime;
        this.distance = distance;
        this.topSpeed = topSpeed;
        this.events = events;
        this.driveMode = mode;
    }


    // Parcelable

    public DriveDetailEntity(Parcel in) {
        // The superclass reads its part first, mirroring writeToParcel, so both methods must keep
        // the same field order.
        super(in);
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.distance = in.readDouble();
        this.topSpeed = in.readDouble();
        // The event class loader is needed so the list elements can be rebuilt through their
        // Parcelable creator.
        this.events = in.readArrayList(DriveDetailEventEntity.class.getClassLoader());
        // Maps the stored ordinal back by position, e.g. 1 becomes PASSENGER; a value outside 0..2
        // throws ArrayIndexOutOfBoundsException.
        this.driveMode = DriveMode.values()[in.readInt()];
    }

    public static final Parcelable.Creator<DriveDetailEntity> CREATOR
            = new Parcelable.Creator<DriveDetailEntity>() {
        @Override
        public DriveDetailEntity createFromParcel(Parcel in) {
            return new DriveDetailEntity(in);
        }

        @Override
        public DriveDetailEntity[] newArray(int size) {
            return new DriveDetailEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        // writeDouble takes a primitive, so distance and topSpeed are unboxed here and must be
        // non-null when parceling.
        dest.writeDouble(distance);
        dest.writeDouble(topSpeed);
        dest.writeList(events);
        // Writes the mode as its ordinal, e.g. PASSENGER as 1, matching the lookup in the Parcel
        // constructor.
        dest.writeInt(driveMode.ordinal());
    }

    @Getter
    @ToString(callSuper = true)
    @EqualsAndHashCode(callSuper = true)
    static public class DriveDetailEventEntity extends Entity<Identifier<String>> {
        private final String type;
        private final long startTime;
        private final long endTime;
        private final boolean moving;
        private final String tripId;
        private final Double latitude;
        private final Double longitude;
        private final Double accuracy;

        public DriveDetailEventEntity(Identifier<String> id, String type, long startTime, long endTime, boolean moving, String tripId, Double latitude, Double longitude, Double accuracy) {
            super(id);
            this.type = type;
            this.startTime = startTime;
            this.endTime = endTime;
            this.moving = moving;
            this.tripId = tripId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.accuracy = accuracy;
        }

        // Parcelable

        public DriveDetailEventEntity(Parcel in) {
            super(in);
            type = in.readString();
            startTime = in.readLong();
            endTime = in.readLong();
            // The boolean travels as a byte, and any non-zero value reads as true.
            moving = in.readByte() != 0;
            tripId = in.readString();
            latitude = in.readDouble();
            longitude = in.readDouble();
            accuracy = in.readDouble();
        }

        public static final Parcelable.Creator<DriveDetailEventEntity> CREATOR
                = new Parcelable.Creator<DriveDetailEventEntity>() {
            @Override
            public DriveDetailEventEntity createFromParcel(Parcel in) {
                return new DriveDetailEventEntity(in);
            }

            @Override
            public DriveDetailEventEntity[] newArray(int size) {
                return new DriveDetailEventEntity[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(type);
            dest.writeLong(startTime);
            dest.writeLong(endTime);
            // Writes 1 for moving and 0 otherwise, matching the read in the Parcel constructor.
            dest.writeByte((byte) (moving ? 1 : 0));
            dest.writeString(tripId);
            // Latitude, longitude and accuracy are unboxed here, so they must be non-null when
            // parceling.
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
            dest.writeDouble(accuracy);
        }
    }

    @Getter
    @ToString(callSuper = true)
    @EqualsAndHashCode(callSuper = true)
    static public class DriveModeUpdateEntity extends DriveDetailEntity {
        private String userId;
        private String circleId;
        private String tripId;

        protected DriveModeUpdateEntity() {
            super(null, 0, 0, null, null, null);
        }
    }

}
