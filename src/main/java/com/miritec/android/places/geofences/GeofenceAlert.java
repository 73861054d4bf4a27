/*
 * Mutable, Parcelable record of one alert setting: the place, the owner of the alert, the observed
 * member, and whether arrival and departure each trigger it. The parcel holds the three ids and
 * the two flags as ints, and equals and hashCode use the same five values. The place field is not
 * written to the parcel and plays no part in equality, hashing or toString, so it is null after
 * unparceling.
 */
package com.miritec.android.places.geofences;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import com.miritec.android.core.models.gson.Place;
import com.miritec.android.shared.utils.AppUtils;

/** Represents a geofence alert */
public class GeofenceAlert implements Parcelable {
    public String geoplaceId = "";
	public String ownerUserId = "";
	public String observedUserId = "";
	public boolean arriving = false;
	public boolean departing = false;
	public Place place = null;
	
	public GeofenceAlert() {}
	public GeofenceAlert(String geoplaceId, String ownerUserId, String observedUserId, boolean isArriving, boolean isDeparting) {
		this();
		this.geoplaceId = geoplaceId;
		this.ownerUserId = ownerUserId;
		this.observedUserId = observedUserId;
		arriving = isArriving;
		departing = isDeparting;
	}
	
	
	/*************************************************
	 *              Parcelable
	 *************************************************/

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(geoplaceId);
		dest.writeString(ownerUserId);
		dest.writeString(observedUserId);
		// Booleans go out as 1 or 0, and the Parcel constructor reads any nonzero int as true.
		dest.writeInt(arriving ? 1 : 0);
		dest.writeInt(departing ? 1 : 0);
	}
	/**
	 * Raw Creator type: the Object-returning overrides delegate to typed helpers, and newArray
	 * still returns a GeofenceAlert array.
	 */
	public static final Parcelable.Creator<GeofenceAlert> CREATOR = new Parcelable.Creator() {
		public GeofenceAlert[] newAlertArray(int size) {
			return new GeofenceAlert[size];
		}

		public GeofenceAlert readFromParcel(Parcel source) {
			return new GeofenceAlert(source);
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return newAlertArray(size);
		}
	};
	/**
	 * Reads in the same order writeToParcel writes; changing one without the other scrambles the
	 * fields.
	 */
	public GeofenceAlert(Parcel source) {
		geoplaceId = source.readString();
		ownerUserId = source.readString();
		observedUserId = source.readString();
		arriving = (source.readInt() == 0) ? false : true;
		departing = (source.readInt() == 0) ? false : true;
	}
	
	
	/*************************************************
	 *             Object Overrides
	 *************************************************/

	@Override
	public boolean equals(Object o) {
		if(o == this)
			return true;
		else if(!(o instanceof GeofenceAlert))
			return false;
		else {
			GeofenceAlert geoAlert = (GeofenceAlert)o;
			// Null ids compare equal to null, and the boolean flags are autoboxed for the
			// null-safe comparison.
			return AppUtils.equalsNullSafe(geoAlert.geoplaceId, geoplaceId) &&
                AppUtils.equalsNullSafe(geoAlert.ownerUserId, ownerUserId) &&
                AppUtils.equalsNullSafe(geoAlert.observedUserId, observedUserId) &&
                AppUtils.equalsNullSafe(geoAlert.arriving, arriving) &&
                AppUtils.equalsNullSafe(geoAlert.departing, departing);
		}
	}
	@Override
	public int hashCode() {
		// Hashes the same five values that equals compares, which keeps the two consistent.
		return Arrays.hashCode(new Object[] {geoplaceId, ownerUserId, observedUserId, Boolean.valueOf(arriving), Boolean.valueOf(departing)});
	}
	@Override
	public String toString() {
		return "GeofenceAlert [geoplaceId=" + geoplaceId + ", ownerUserId="
				+ ownerUserId + ", observedUserId=" + observedUserId
				+ ", arriving=" + arriving + ", departing=" + departing
				+ "]";
	}
}
