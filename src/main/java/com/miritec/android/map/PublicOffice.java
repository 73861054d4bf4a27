/*
 * Represents a fire station, hospital or police office on the map, with a name and address,
 * identified by an MD5 hex hash of its name and E6 coordinates. It is Parcelable: it writes the
 * base location first, then its own fields in a fixed order that the Parcel constructor reads
 * back.
 */
package com.miritec.android.map;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.shared.utils.AppUtils;

public class PublicOffice extends MapPin implements Parcelable {
    public enum Type { FIRE_OFFICE_TYPE, POLICE_OFFICE_TYPE, HOSPITAL_OFFICE_TYPE }

    public String hash;
    public Type type;
    public String name;
    public String address;

    public PublicOffice(String name, Location location, String type, String address) {
        super(location);
        // The name is concatenated with the latitude and longitude E6 values, so the same name at
        // the same point always yields the same hash.
        this.hash = AppUtils.md5Hex(String.format("%s%d%d",
                name, getLatitudeE6(), getLongitudeE6()));

        this.name = name;
        this.address = address;

        // Any type string other than "fire_station" or "hospital" becomes a police office; a null
        // type throws NullPointerException.
        if (type.equals("fire_station")) this.type = Type.FIRE_OFFICE_TYPE;
        else if (type.equals("hospital")) this.type = Type.HOSPITAL_OFFICE_TYPE;
        else this.type = Type.POLICE_OFFICE_TYPE;
    }

    @Override
    public String getHash() {
        return hash;
    }

    //
    // Parcelable
    //
    @Override
    public int describeContents() {
        return 0;
    }

    public PublicOffice(Parcel in) {
        super(in);
        this.hash = in.readString();
        // The type is stored by its ordinal, so reordering the enum changes how previously
        // parceled data is read.
        this.type = Type.values()[in.readInt()];
        this.name = in.readString();
        this.address = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the order in which the Parcel constructor reads: base fields,
        // hash, type ordinal, name, address.
        super.writeToParcel(out, flags);
        out.writeString(hash);
        out.writeInt(type.ordinal());
        out.writeString(name);
        out.writeString(address);
    }

    public static final Creator<PublicOffice> CREATOR
            = new Creator<PublicOffice>() {
        public PublicOffice createFromParcel(Parcel in) {
            return new PublicOffice(in);
        }

        public PublicOffice[] newArray(int size) {
            return new PublicOffice[size];
        }
    };
}
