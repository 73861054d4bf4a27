/*
 * An immutable value describing the week selector: its title text and whether the forward and back
 * buttons are enabled. It can travel in a Parcel, where the title and the two flags are written
 * and read in the same order.
 */
package com.miritec.android.map.profile_v2.drive_report;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contains information about the back, forward buttons and title of calendar week
 */
class DriveReportWeekSelectorInfo implements Parcelable {

    private final String title;
    private final boolean forwardEnabled;
    private final boolean backEnabled;

    public String getTitle() {
        return title;
    }

    public boolean getForwardEnabled() {
        return forwardEnabled;
    }

    public boolean getBackEnabled() {
        return backEnabled;
    }

    DriveReportWeekSelectorInfo(String title, boolean forwardEnabled, boolean backEnabled) {
        this.title = title;
        this.forwardEnabled = forwardEnabled;
        this.backEnabled = backEnabled;
    }

    protected DriveReportWeekSelectorInfo(Parcel in) {
        this.title = in.readString();
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        this.forwardEnabled = in.readByte() != 0;
        this.backEnabled = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: title, then forward, then back.
        dest.writeString(this.title);
        dest.writeByte(this.forwardEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.backEnabled ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DriveReportWeekSelectorInfo> CREATOR = new Parcelable.Creator<DriveReportWeekSelectorInfo>() {
        @Override
        public DriveReportWeekSelectorInfo createFromParcel(Parcel source) {
            return new DriveReportWeekSelectorInfo(source);
        }

        @Override
        public DriveReportWeekSelectorInfo[] newArray(int size) {
            return new DriveReportWeekSelectorInfo[size];
        }
    };
}
