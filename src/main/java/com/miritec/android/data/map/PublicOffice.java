/*
 * Map pin for a fire station, police station or hospital, with a title, a phone number and an id
 * derived from title and position. The id serves as the pin's hash, and the type chooses the
 * marker drawable.
 */
package com.miritec.android.data.map;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.belroria.android.friendlocator.R;
import com.miritec.android.map.MapPin;
import com.miritec.android.utils.DensityUtils;

/**
 * Represents a public office
 */
public class PublicOffice extends MapPin implements Parcelable {

    public enum Type {
        FIRE_OFFICE_TYPE,
        POLICE_OFFICE_TYPE,
        HOSPITAL_OFFICE_TYPE
    }

    public String mUid;
    public Type mType;
    public String mTitle;
    public String mPhone;


    public PublicOffice(String title, Location location,String type, String phone) {
        super(location);
        // Example: title Depot at latitudeE6 1000 and longitudeE6 2000 hashes the string
        // Depot10002000.
        mUid = DensityUtils.hash(String.format("%s%d%d", title, getLatitudeE6(), getLongitudeE6()));
        this.mTitle = title;        
        this.mPhone = phone;
        
        // type must be non-null; only fire_station and hospital are matched, and every other
        // string becomes the police type.
        if (type.equals("fire_station")){
        	this.mType = Type.FIRE_OFFICE_TYPE;
        }
        else if (type.equals("hospital")){
        	this.mType = Type.HOSPITAL_OFFICE_TYPE;
        }
        else{
        	this.mType = Type.POLICE_OFFICE_TYPE;
        }
    	
    }

    @Override
    public String getHash() {
        return mUid;
    }

    public int getMarkerResId() {
        int resId;
        switch (mType) {
            case POLICE_OFFICE_TYPE:
                resId = R.drawable.pin_police;
                break;
            case FIRE_OFFICE_TYPE:
                resId = R.drawable.pin_fire;
                break;
            case HOSPITAL_OFFICE_TYPE:            
            default:
                resId = R.drawable.pin_hospital;
                break;
        }
        return resId;
    }

    // Parcelable
    public PublicOffice(Parcel in) {
        super(in);
        mUid = in.readString();
        // The ordinal written by writeToParcel indexes the enum, so reordering the constants
        // changes which type a parcel restores.
        mType = Type.values()[in.readInt()];
        mTitle = in.readString();        
        mPhone = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Superclass fields go first, then the same four fields in the order the Parcel
        // constructor reads them.
        super.writeToParcel(out, flags);
        out.writeString(mUid);
        out.writeInt(mType.ordinal());
        out.writeString(mTitle);        
        out.writeString(mPhone);
    }

    public static final Parcelable.Creator<PublicOffice> CREATOR = new PublicOfficeCreator();

}
