/*
 * Mutable location snapshot (coordinates, accuracy, address strings, battery and charge, transit
 * and timing values, plus a source and a reverse-geocode state) that can be built empty, from all
 * fields, from a Parcel, or from a MemberLocationRealm row. Lombok supplies the getters, toString,
 * equals and hashCode over these fields. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package com.miritec.model_store.base.localstore;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class MemberLocation implements Parcelable {

    public enum Source {
        HTTP, MQTT, SELF
    }

    public static final Parcelable.Creator<MemberLocation> CREATOR = new Parcelable.Creator<MemberLocation>() {
        @Override
        public MemberLocation createFromParcel(Parcel source) {
            return new MemberLocation(source);
        }

        @Override
        public MemberLocation[] newArray(int size) {
            return new MemberLocation[size];
        }
    };

    /**
     * These initial values apply to the no-argument constructor; the Parcel and Realm constructors
     * overwrite every one of them.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private float accuracy = 0.0f;
    private String address1 = null;
    private String address2 = null;
    private String shortAddress = null;
    private boolean wifiState = false;
    private float battery = 0.0f;
    private String name = null;
    private long since = 0L;
    private boolean inTransit = false;
    private boolean charge = false;
    long startTimestamp = 0;
    long endTimestamp = 0;
    Source source = Source.HTTP;
    ReverseGeocodeEntity.RGCState rgcState = ReverseGeocodeEntity.RGCState.IN_PROGRESS;

    /**
     * Booleans are read as single bytes, with any non-zero value meaning true, matching
     * writeToParcel.
     */
    protected MemberLocation(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        accuracy = in.readFloat();
        address1 = in.readString();
        address2 = in.readString();
        shortAddress = in.readString();
        wifiState = in.readByte() != 0;
        battery = in.readFloat();
        name = in.readString();
        since = in.readLong();
        inTransit = in.readByte() != 0;
        charge = in.readByte() != 0;
        startTimestamp = in.readLong();
        endTimestamp = in.readLong();
        // writeToParcel writes an empty string for a null source, and valueOf("") throws
        // IllegalArgumentException, so a null or unrecognised name falls back to HTTP; rgcState
        // below falls back to IN_PROGRESS the same way.
        try {
            source = Source.valueOf(in.readString());
        } catch (IllegalArgumentException ex) {
            source = Source.HTTP;
        }
        try {
            rgcState = ReverseGeocodeEntity.RGCState.valueOf(in.readString());
        } catch (IllegalArgumentException ex) {
            rgcState = ReverseGeocodeEntity.RGCState.IN_PROGRESS;
        }

    }

    public MemberLocation(MemberLocationRealm memberLocationRealm) {
        this.latitude = memberLocationRealm.getLatitude();
        this.longitude = memberLocationRealm.getLongitude();
        this.accuracy = memberLocationRealm.getAccuracy();
        this.address1 = memberLocationRealm.getAddress1();
        this.address2 = memberLocationRealm.getAddress2();
        this.shortAddress = memberLocationRealm.getShortAddress();
        this.wifiState = memberLocationRealm.isWifiState();
        this.battery = memberLocationRealm.getBattery();
        this.name = memberLocationRealm.getName();
        this.since = memberLocationRealm.getSince();
        this.inTransit = memberLocationRealm.isInTransit();
        this.charge = memberLocationRealm.isCharge();
        this.startTimestamp = memberLocationRealm.getStartTimestamp();
        this.endTimestamp = memberLocationRealm.getEndTimestamp();

        // Unlike the Parcel path there is no fallback here: the stored strings are parsed with
        // valueOf and must be exact constant names.
        this.source = Source.valueOf(memberLocationRealm.getSource());
        this.rgcState = ReverseGeocodeEntity.RGCState.valueOf(memberLocationRealm.getRgcStateDescription());
    }

    public boolean canEqual(Object other) {
        return other instanceof MemberLocation;
    }

    public ReverseGeocodeEntity.RGCState getRgcState() {
        return rgcState;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(accuracy);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(shortAddress);
        dest.writeByte((byte) (wifiState ? 1 : 0));
        dest.writeFloat(battery);
        dest.writeString(name);
        dest.writeLong(since);
        dest.writeByte((byte) (inTransit ? 1 : 0));
        dest.writeByte((byte) (charge ? 1 : 0));
        dest.writeLong(startTimestamp);
        dest.writeLong(endTimestamp);
        // Nulls are encoded as "", which the Parcel constructor turns into HTTP and IN_PROGRESS
        // rather than back into null.
        dest.writeString(source == null ? "" : source.name());
        dest.writeString(rgcState == null ? "" : rgcState.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
