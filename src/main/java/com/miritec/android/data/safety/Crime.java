/*
 * Map pin for a crime, keyed by its id, with attached crime details that travel in the same parcel
 * after the inherited pin data.
 */
package com.miritec.android.data.safety;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.map.models.CrimeInfo;
import com.miritec.android.map.MapPin;

public class Crime extends MapPin implements Parcelable {
	
	public String crimeId = "";
	/**
	 * Starts as an empty details object rather than null; setInfo may replace it.
	 */
	CrimeInfo info = new CrimeInfo();
	
	public Crime(String id, Location location) {
		super(location);
		this.crimeId = id;
	}
	
	public Crime(Parcel in) {
        super(in);
        crimeId = in.readString();
        // CrimeInfo's class loader lets the nested parcelable be rebuilt; the read order mirrors
        // writeToParcel.
        info = in.readParcelable(CrimeInfo.class.getClassLoader());
    }
	
	@Override
	public String getHash() {
		return crimeId;
	}

	public void setInfo(CrimeInfo info) {
		this.info = info;
	}
	
	public CrimeInfo getInfo() {
		return info;
	}
	
	// Parcelable
	@Override
    public int describeContents() {
        return 0;
    }
	
	public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(crimeId);
        out.writeParcelable(info, 0);
    }
	
	 public static final Parcelable.Creator<Crime> CREATOR = new CrimeCreator();
}
