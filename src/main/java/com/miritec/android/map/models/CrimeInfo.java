/*
 * The five string fields are written to a parcel and read back in one fixed order. CREATOR
 * rebuilds each instance through the parcel constructor, and newArray supplies typed arrays.
 */
package com.miritec.android.map.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Details of one crime from the crime overlay's response. incidentDate holds the incident time in
 * epoch seconds, as text; getTimestamp returns it.
 */
public class CrimeInfo implements Parcelable {

    public static final Creator<CrimeInfo> CREATOR = new Creator<CrimeInfo>() {
        @Override
        public CrimeInfo createFromParcel(Parcel source) {
            return new CrimeInfo(source);
        }

        @Override
        public CrimeInfo[] newArray(int size) {
            return new CrimeInfo[size];
        }
    };

    /**
     * Each field starts as an empty string, so an instance made with the no-argument constructor
     * has no null fields.
     */
    public String id = "";
    public String incidentDate = "";
    public String type = "";
    public String address = "";
    public String description = "";

    public CrimeInfo() {
    }

    /**
     * Reads fields in the same order that writeToParcel writes them; changing one order without
     * the other would put values into the wrong fields.
     */
    public CrimeInfo(Parcel in) {
        id = in.readString();
        incidentDate = in.readString();
        type = in.readString();
        address = in.readString();
        description = in.readString();
    }

    /**
     * Returns the stored text unchanged, so callers must parse the seconds themselves.
     */
    public String getTimestamp() {
        return incidentDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(incidentDate);
        dest.writeString(type);
        dest.writeString(address);
        dest.writeString(description);
    }
}
