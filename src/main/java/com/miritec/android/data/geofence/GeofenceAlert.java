/*
 * Carries a geofence alert: a place id, an owner user id, an observed user id, and flags for
 * arriving and departing. Values travel across Android parcels as three strings followed by two
 * integer flags, and equality and hashing use those same five values. The attached place is held
 * only in memory and takes part in neither parceling nor equality.
 */
package com.miritec.android.data.geofence;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import com.miritec.android.core.models.gson.Place;
import com.miritec.android.utils.DensityUtils;

public class GeofenceAlert implements Parcelable {
    
    /**
     * Ids default to empty strings and flags to false, so an alert built with no arguments holds
     * no null ids; place starts null.
     */
    public String geoplaceId = "";
    public String ownerUserId = "";
    public String observedUserId = "";
    public boolean arriving = false;
    public boolean departing = false;
    public Place place = null;
    
    public GeofenceAlert() {
    }
    
    public GeofenceAlert(String placeId, String ownerUserId, String observedUserId, boolean isArriving, boolean isDeparting) {
        this();
        this.geoplaceId = placeId;
        this.ownerUserId = ownerUserId;
        this.observedUserId = observedUserId;
        this.arriving = isArriving;
        this.departing = isDeparting;
    }

    public String getGeoplaceId() {
        return geoplaceId;
    }

    public void setGeoplaceId(String geoplaceId) {
        this.geoplaceId = geoplaceId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getOwnerUserId() {
        return observedUserId;
    }

    public void setObservedUserId(String observedUserId) {
        this.observedUserId = observedUserId;
    }

    public boolean isArriving() {
        return arriving;
    }

    public void setArriving(boolean arriving) {
        this.arriving = arriving;
    }

    public boolean isDeparting() {
        return departing;
    }

    public void setDeparting(boolean departing) {
        this.departing = departing;
    }

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        
        // Order here must match the Parcel constructor: geoplaceId, ownerUserId, observedUserId,
        // then arriving and departing written as 1 or 0.
        parcel.writeString(geoplaceId);
        parcel.writeString(ownerUserId);
        parcel.writeString(observedUserId);
        parcel.writeInt(arriving ? 1 : 0);
        parcel.writeInt(departing ? 1 : 0);
        
    }
    
    /**
     * Reads back in write order; any nonzero flag value becomes true. place is not read, so it
     * stays null.
     */
    public GeofenceAlert(Parcel in) {
        geoplaceId = in.readString();
        ownerUserId = in.readString();
        observedUserId = in.readString();
        int value = in.readInt();
        if (value == 0) {
            arriving = false;
        } else {
            arriving = true;
        }
        value = in.readInt();
        if (value == 0) {
            departing = false;
        } else {
            departing = true;
        }
    }
    
    public static final Parcelable.Creator<GeofenceAlert> CREATOR = new GeofenceAlertCreator();   

    @Override
    public boolean equals(Object another) {
        if (another == this) {
            return true;
        }

        if (!(another instanceof GeofenceAlert)) {
            return false;
        }

        GeofenceAlert other = (GeofenceAlert) another;

        // Compares the five parceled values one by one; the flags are boxed so the same helper
        // handles them, and place plays no part.
        if (!DensityUtils.objectsEqual(other.geoplaceId, geoplaceId) ||
                !DensityUtils.objectsEqual(other.ownerUserId, ownerUserId) ||
                !DensityUtils.objectsEqual(other.observedUserId, observedUserId) ||
                !DensityUtils.objectsEqual(Boolean.valueOf(other.arriving), Boolean.valueOf(arriving)) ||
                !DensityUtils.objectsEqual(Boolean.valueOf(other.departing), Boolean.valueOf(departing))) {
            return false;
        }

        return true;
    }
    
    @Override
    public int hashCode() {
        // Uses the same five values as equals, so equal alerts produce equal hashes;
        // Arrays.hashCode accepts null entries.
        return Arrays.hashCode(new Object[] {geoplaceId, ownerUserId, observedUserId, Boolean.valueOf(arriving), Boolean.valueOf(departing)});
    }

    @Override
    public String toString() {
        return "GeofenceAlert [geoplaceId=" + geoplaceId + ", ownerUserId=" + ownerUserId + ", observedUserId=" + observedUserId + ", arriving=" + arriving + ", departing=" + departing + "]";
    }
}
