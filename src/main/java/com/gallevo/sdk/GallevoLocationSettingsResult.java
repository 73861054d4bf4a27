/*
 * Carries one immutable flag from the SDK to the app's intent service, telling whether location
 * settings are good enough. The flag crosses processes as a Parcelable.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whether the device's location settings meet the SDK's needs, sent to
 * {@link GallevoIntentService#onLocationSettingsChange}.
 */
public class GallevoLocationSettingsResult implements Parcelable {
    private final boolean success;

    public GallevoLocationSettingsResult(boolean success) {
        this.success = success;
    }

    private GallevoLocationSettingsResult(Parcel in) {
        // Any nonzero byte reads back as true, so it round-trips with the 1/0 encoding that
        // writeToParcel uses.
        this.success = in.readByte() != 0;
    }

    /**
     * True when location is on with the accuracy the SDK needs.
     */
    public boolean isSuccess() {
        return success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel is written as a single byte here, 1 for true and 0 for false.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<GallevoLocationSettingsResult> CREATOR =
            new Parcelable.Creator<GallevoLocationSettingsResult>() {
        @Override
        public GallevoLocationSettingsResult createFromParcel(Parcel source) {
            return new GallevoLocationSettingsResult(source);
        }

        @Override
        public GallevoLocationSettingsResult[] newArray(int size) {
            return new GallevoLocationSettingsResult[size];
        }
    };
}
