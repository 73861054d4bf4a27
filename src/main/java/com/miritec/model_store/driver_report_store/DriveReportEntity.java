/*
 * Base drive report entity whose identity is a DriveReportId: a drive id string plus the user and
 * circle it belongs to. It adds no fields of its own, so its Parcel constructor and writeToParcel
 * only pass through to Entity. Subclasses such as DriveDetailEntity append their fields after that
 * part.
 */
package com.miritec.model_store.driver_report_store;

import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class DriveReportEntity extends Entity<DriveReportEntity.DriveReportId> {
    @Getter
    @ToString(callSuper = true)
    @EqualsAndHashCode(callSuper = true)
    static public class DriveReportId extends Identifier<String> {
        private final String userId;
        private final String circleId;

        public DriveReportId(String driveId, String userId, String circleId) {
            super(driveId);
            this.userId = userId;
            this.circleId = circleId;
        }
    }

    public DriveReportEntity(DriveReportId id) {
        super(id);
    }

    // Parcelable
    public DriveReportEntity(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds a plain DriveReportEntity; subclasses declare their own CREATOR to get their own
     * type back.
     */
    public static final Parcelable.Creator<DriveReportEntity> CREATOR
            = new Parcelable.Creator<DriveReportEntity>() {
        @Override
        public DriveReportEntity createFromParcel(Parcel in) {
            return new DriveReportEntity(in);
        }

        @Override
        public DriveReportEntity[] newArray(int size) {
            return new DriveReportEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
