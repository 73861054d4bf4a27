/*
 * Models a weekly drive report as a DriveReportEntity made of one SummaryEntity and a list of
 * DailyDriveReportEntity items, all of which travel through an Android Parcel. The report can be
 * keyed by either of two id types, each folding html, baseText and a weeks-back number into one
 * colon-separated string for DriveReportId, and there is one constructor per id type. Each
 * writeToParcel writes the parent's fields first and then its own, and each Parcel constructor
 * reads them back in that same order.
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
 * Weekly drive report, made of a weekly summary and a list of daily report entities.
 *
 * Contained in the summary is the following:
 *  totalDistanceMeters
 *  distractedCount
 *  hardBrakingCount
 *  rapidAccelerationCount
 *  speedingCount
 *  topSpeedMetersPerSecond
 *  totalTrips
 *
 * Contained in the daily reports array is the following per item:
 *  date
 *  distance
 *  duration
 *  distractedCount
 *  hardBrakingCount
 *  rapidAccelerationCount
 *  speedingCount
 *  isDataValid
 */
@Getter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class WeeklyDriveReportEntity extends DriveReportEntity {

    /**
     * Weekly top level summary entity representation.
     */
    @Getter
    @ToString(callSuper = true)
    @EqualsAndHashCode(callSuper = true)
    public static class SummaryEntity extends Entity<Identifier<Integer>>  {

        /**
         * A boxed Double, so it can hold null after construction, but writeToParcel unboxes it for
         * writeDouble, and a null value throws NullPointerException there.
         */
        private Double totalDistanceMeters;
        private int distractedCount;
        private int hardBrakingCount;
        private int rapidAccelerationCount;
        private int speedingCount;
        /**
         * Same as totalDistanceMeters: null survives the constructor but not writeToParcel.
         */
        private Double topSpeedMetersPerSecond;
        private int totalTrips;

        public SummaryEntity(int id,
                             Double totalDistanceMeters,
                             int distractedCount,
                             int hardBrakingCount,
                             int rapidAccelerationCount,
                             int speedingCount,
                             Double topSpeedMetersPerSecond,
                             int totalTrips) {
            // The int id is wrapped into an Identifier<Integer> here, so callers pass a plain
            // number.
            super(new Identifier<>(id));
            this.totalDistanceMeters = totalDistanceMeters;
            this.distractedCount = distractedCount;
            this.hardBrakingCount = hardBrakingCount;
            this.rapidAccelerationCount = rapidAccelerationCount;
            this.speedingCount = speedingCount;
            this.topSpeedMetersPerSecond = topSpeedMetersPerSecond;
            this.totalTrips = totalTrips;
        }

        /**
         * Reads super first, then the seven fields in the order writeToParcel wrote them;
         * readDouble results are autoboxed back into the Double fields, so a summary read from a
         * parcel never holds null.
         */
        public SummaryEntity(Parcel in) {
            super(in);
            totalDistanceMeters = in.readDouble();
            distractedCount = in.readInt();
            hardBrakingCount = in.readInt();
            rapidAccelerationCount = in.readInt();
            speedingCount = in.readInt();
            topSpeedMetersPerSecond = in.readDouble();
            totalTrips = in.readInt();
        }

        public static final Parcelable.Creator<SummaryEntity> CREATOR = new Parcelable.Creator<SummaryEntity>() {
            @Override
            public SummaryEntity createFromParcel(Parcel in) {
                return new SummaryEntity(in);
            }

            @Override
            public SummaryEntity[] newArray(int size) {
                return new SummaryEntity[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeDouble(totalDistanceMeters);
            dest.writeInt(distractedCount);
            dest.writeInt(hardBrakingCount);
            dest.writeInt(rapidAccelerationCount);
            dest.writeInt(speedingCount);
            dest.writeDouble(topSpeedMetersPerSecond);
            dest.writeInt(totalTrips);
        }
    }

    /**
     * Daily drive report entity that provides a lightweight representation of driving data on
     * a given day.
     */
    @Getter
    @ToString(callSuper = true)
    @EqualsAndHashCode(callSuper = true)
    public static class DailyDriveReportEntity extends Entity<Identifier<String>>  {

        /**
         * Boxed like the summary's Double fields; a null distance fails only when the entity is
         * written to a parcel.
         */
        private Double distance;
        private int duration;
        private int distractedCount;
        private int hardBrakingCount;
        private int rapidAccelerationCount;
        private int speedingCount;
        private boolean isDataValid;

        public DailyDriveReportEntity(String date,
                                      Double distance,
                                      int duration,
                                      int distractedCount,
                                      int hardBrakingCount,
                                      int rapidAccelerationCount,
                                      int speedingCount,
                                      boolean dataValid) {
            // The date string is passed only to Entity and becomes this entity's
            // Identifier<String>; it is not kept in a separate field.
            super(new Identifier<>(date));
            this.distance = distance;
            this.duration = duration;
            this.distractedCount = distractedCount;
            this.hardBrakingCount = hardBrakingCount;
            this.rapidAccelerationCount = rapidAccelerationCount;
            this.speedingCount = speedingCount;
            this.isDataValid = dataValid;
        }

        public DailyDriveReportEntity(Parcel in) {
            super(in);
            distance = in.readDouble();
            duration = in.readInt();
            distractedCount = in.readInt();
            hardBrakingCount = in.readInt();
            rapidAccelerationCount = in.readInt();
            speedingCount = in.readInt();
            // The flag travels as one byte: writeToParcel writes 1 for true and 0 for false, and
            // any non-zero byte reads back as true.
            isDataValid = in.readByte() != 0;
        }

        public static final Parcelable.Creator<DailyDriveReportEntity> CREATOR = new Parcelable.Creator<DailyDriveReportEntity>() {
            @Override
            public DailyDriveReportEntity createFromParcel(Parcel in) {
                return new DailyDriveReportEntity(in);
            }

            @Override
            public DailyDriveReportEntity[] newArray(int size) {
                return new DailyDriveReportEntity[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeDouble(distance);
            dest.writeInt(duration);
            dest.writeInt(distractedCount);
            dest.writeInt(hardBrakingCount);
            dest.writeInt(rapidAccelerationCount);
            dest.writeInt(speedingCount);
            dest.writeByte((byte) (isDataValid ? 1 : 0));
        }
    }

    /**
     * Both parts are final and set only by the constructors; the list is held by reference, so
     * later changes to the caller's list show in this report.
     */
    private final SummaryEntity weeklyDriveSummary;
    private final ArrayList<DailyDriveReportEntity> dailyDriveReports;

    /**
     * Weekly drive report id, composed of two ids and the number of weeks back.
     */
    @Getter
    @ToString(callSuper = true)
    @EqualsAndHashCode(callSuper = true)
    public static class WeeklyDriveReportId extends DriveReportId {

        private final int weeksBack;

        public WeeklyDriveReportId(String html,
                                   String baseText,
                                   int person) {
            // Builds html:baseText:weeksBack, e.g. "a", "b" and 2 give "a:b:2"; Locale.US keeps
            // the digits ASCII whatever the device locale.
            super(String.format(Locale.US, "%s:%s:%d", html, baseText, person),
                    html,
                    baseText);
            // The number passed as person is kept as weeksBack besides appearing in the composed
            // string.
            this.weeksBack = person;
        }
    }

    /**
     * Weekly aggregate drive report id, composed of two ids and the number of weeks back.
     * The two ids are handed to the parent in reverse order.
     */
    @Getter
    @ToString(callSuper = true)
    @EqualsAndHashCode(callSuper = true)
    public static class CircleWeeklyAggregateDriveReportId extends DriveReportId {

        private final int weeksBack;

        public CircleWeeklyAggregateDriveReportId(String html,
                                                  String baseText,
                                                  int person) {
            // The string still puts html before baseText, so "a", "b" and 2 give "a:b:2" just as
            // WeeklyDriveReportId does, while only the two separate ids reach DriveReportId in
            // swapped order.
            super(String.format(Locale.US, "%s:%s:%d", html, baseText, person),
                    baseText,
                    html);
            this.weeksBack = person;
        }
    }

    /**
     * Both id constructors make the same assignments and differ only in the id type they accept,
     * so outside the Parcel path a report can only be built with one of these two id classes, not
     * with any DriveReportId.
     */
    public WeeklyDriveReportEntity(WeeklyDriveReportId id,
                                   SummaryEntity summaryEntry,
                                   ArrayList<DailyDriveReportEntity> reports) {
        super(id);
        this.weeklyDriveSummary = summaryEntry;
        this.dailyDriveReports = reports;
    }

    public WeeklyDriveReportEntity(CircleWeeklyAggregateDriveReportId id,
                                   SummaryEntity summaryEntry,
                                   ArrayList<DailyDriveReportEntity> reports) {
        super(id);
        this.weeklyDriveSummary = summaryEntry;
        this.dailyDriveReports = reports;
    }

    public WeeklyDriveReportEntity(Parcel in) {
        super(in);
        // readParcelable uses SummaryEntity's class loader to find the CREATOR recorded in the
        // parcel; the summary must be read before the list because writeToParcel writes it first.
        weeklyDriveSummary = in.readParcelable(SummaryEntity.class.getClassLoader());
        dailyDriveReports = in.readArrayList(DailyDriveReportEntity.class.getClassLoader());
    }

    public static final Parcelable.Creator<WeeklyDriveReportEntity> CREATOR = new Parcelable.Creator<WeeklyDriveReportEntity>() {
        @Override
        public WeeklyDriveReportEntity createFromParcel(Parcel in) {
            return new WeeklyDriveReportEntity(in);
        }

        @Override
        public WeeklyDriveReportEntity[] newArray(int size) {
            return new WeeklyDriveReportEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // flags are handed on to the summary's writeToParcel; writeList then records each daily
        // report with its class so readArrayList can rebuild it.
        dest.writeParcelable(weeklyDriveSummary, flags);
        dest.writeList(dailyDriveReports);
    }
}
