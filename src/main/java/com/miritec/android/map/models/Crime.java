/*
 * Map pin for a crime, carrying its type and a CrimeInfo, passed as a Parcelable whose layout
 * appends both after the fields MapPin writes.
 */
package com.miritec.android.map.models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.map.MapPin;

public class Crime extends MapPin implements Parcelable {

    public static final Creator<Crime> CREATOR = new Creator<Crime>() {
        @Override
        public Crime createFromParcel(Parcel source) {
            return new Crime(source);
        }

        @Override
        public Crime[] newArray(int size) {
            return new Crime[size];
        }
    };

    public String crimeType = "";
    CrimeInfo crimeInfo = new CrimeInfo();

    public Crime(String type, Location stop) {
        super(stop);
        crimeType = type;
    }

    /**
     * Reads MapPin's fields first, then the type and info, in the order writeToParcel writes them.
     */
    public Crime(Parcel in) {
        super(in);
        crimeType = in.readString();
        crimeInfo = in.readParcelable(CrimeInfo.class.getClassLoader());
    }

    @Override
    public String getHash() {
        return this.crimeType;
    }

    public void setCrimeInfo(CrimeInfo crimeInfo) {
        this.crimeInfo = crimeInfo;
    }

    public CrimeInfo getCrimeInfo() {
        return crimeInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(crimeType);
        dest.writeParcelable(crimeInfo, 0);
    }
}
