/*
 * Map pin for an offender, carrying a name and an OffenderInfo, with a parcel layout that appends
 * both after the fields MapPin writes.
 */
package com.miritec.android.map.models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.map.MapPin;

public class Offender extends MapPin implements Parcelable {

    public static final Creator<Offender> CREATOR = new Creator<Offender>() {
        @Override
        public Offender createFromParcel(Parcel source) {
            return new Offender(source);
        }

        @Override
        public Offender[] newArray(int size) {
            return new Offender[size];
        }
    };

    public String offenderName = "";
    OffenderInfo offenderInfo = new OffenderInfo();

    public Offender(String fname, Location stop) {
        super(stop);
        offenderName = fname;
    }

    /**
     * Must read in the order writeToParcel writes: MapPin's fields, then the name, then the info.
     */
    public Offender(Parcel in) {
        super(in);
        offenderName = in.readString();
        offenderInfo = in.readParcelable(OffenderInfo.class.getClassLoader());
    }

    @Override
    public String getHash() {
        return this.offenderName;
    }

    public void setOffenderInfo(OffenderInfo offenderInfo) {
        this.offenderInfo = offenderInfo;
    }

    public OffenderInfo getOffenderInfo() {
        return offenderInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(offenderName);
        // A null offenderInfo is written as a null marker and read back as null.
        dest.writeParcelable(offenderInfo, 0);
    }
}
