/*
 * Holds the chosen map mode as a single int and carries it between components as an Android
 * Parcel. The parcel constructor reads exactly the one int that writeToParcel writes, so if fields
 * are added both must keep the same order.
 */
package com.miritec.koko.map_options;

import android.os.Parcel;
import android.os.Parcelable;

public class MapOptions implements Parcelable {

    // 0 = auto, 1 = street, 2 = satellite
    int mode;

    public MapOptions() {
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    protected MapOptions(Parcel in) {
        mode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
    }

    public static final Creator<MapOptions> CREATOR = new Creator<MapOptions>() {
        @Override
        public MapOptions createFromParcel(Parcel in) {
            return new MapOptions(in);
        }

        @Override
        public MapOptions[] newArray(int size) {
            return new MapOptions[size];
        }
    };
}
