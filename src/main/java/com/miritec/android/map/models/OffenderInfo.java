/*
 * Nine text fields travel through a parcel in one fixed order. CREATOR passes the parcel to the
 * reading constructor to rebuild each instance, and newArray supplies typed arrays for bundles.
 */
package com.miritec.android.map.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Details of one registered offender from the offender overlay's response.
 */
public class OffenderInfo implements Parcelable {

    public static final Creator<OffenderInfo> CREATOR = new Creator<OffenderInfo>() {
        @Override
        public OffenderInfo createFromParcel(Parcel source) {
            return new OffenderInfo(source);
        }

        @Override
        public OffenderInfo[] newArray(int size) {
            return new OffenderInfo[size];
        }
    };

    /**
     * Every field starts empty, so an instance built without a parcel has no null fields until
     * data is set.
     */
    public String name = "";
    public String photo = "";
    public String age = "";
    public String dob = "";
    public String sex = "";
    public String height = "";
    public String race = "";
    public String weight = "";
    public String charge = "";

    public OffenderInfo() {
    }

    /**
     * The order must match writeToParcel field by field, name first and charge last. A mismatch
     * shifts every later value into the wrong field.
     */
    public OffenderInfo(Parcel in) {
        name = in.readString();
        photo = in.readString();
        age = in.readString();
        dob = in.readString();
        sex = in.readString();
        height = in.readString();
        race = in.readString();
        weight = in.readString();
        charge = in.readString();
    }

    /**
     * Returns 0 because every field is a string, so the contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(photo);
        dest.writeString(age);
        dest.writeString(dob);
        dest.writeString(sex);
        dest.writeString(height);
        dest.writeString(race);
        dest.writeString(weight);
        dest.writeString(charge);
    }
}
