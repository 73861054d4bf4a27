/*
 * Map pin for an offender, keyed by its id, carrying offender details that are parceled after the
 * inherited pin data and the id.
 */
package com.miritec.android.data.safety;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.map.models.OffenderInfo;
import com.miritec.android.map.MapPin;

public class Offender extends MapPin implements Parcelable {

	public String offenderId = "";
	/**
	 * Defaults to an empty details object, so getInfo returns non-null until setInfo is given
	 * something else.
	 */
	OffenderInfo info = new OffenderInfo();
    
	public Offender(String id, Location location) {
		super(location);
		this.offenderId = id;
	}
	
	public Offender(Parcel in) {
        super(in);
        offenderId = in.readString();
        // Order must match writeToParcel: pin data, id, then the nested details read with
        // OffenderInfo's class loader.
        info = in.readParcelable(OffenderInfo.class.getClassLoader());
    }
	
	@Override
	public String getHash() {
		return offenderId;
	}

	public void setInfo(OffenderInfo info) {
		this.info = info;
	}
	
	public OffenderInfo getInfo() {
		return info;
	}
	
	// Parcelable
    @Override
    public int describeContents() {
        return 0;
    }
    
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(offenderId);
        out.writeParcelable(info, 0);
    }

    public static final Parcelable.Creator<Offender> CREATOR = new OffenderCreator();
}
