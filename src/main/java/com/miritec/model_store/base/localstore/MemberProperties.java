/*
 * Carries eight nullable Long status values for a member, built directly, rebuilt from a Parcel,
 * or copied from a MemberPropertiesRealm. equals and hashCode cover all eight values and treat two
 * nulls as equal. writeToParcel and the private Parcel constructor must list the fields in the
 * same order, because Parcel values are read back by position; adding a field means adding it to
 * both, and to equals, hashCode and toString.
 */
package com.miritec.model_store.base.localstore;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberProperties implements Parcelable {
    /**
     * Boxed Long rather than long so each value can be null; null survives the parcel round trip
     * and compares equal only to null.
     */
    private Long loggedOut;
    private Long backgroundRefresh;
    private Long locationPermissions;
    private Long locationServices;
    private Long shareLocation;
    private Long forceClose;
    private Long powerSaveMode;
    private Long locationPermissionsWhenInUse;

    @Override
    public String toString() {
        // Reads through the getters, so null values print as "null", for example
        // "MemberProperties(loggedOut=null, ...)".
        return "MemberProperties(loggedOut=" + this.getLoggedOut() + ", backgroundRefresh=" + this.getBackgroundRefresh() + ", locationPermissions=" + this.getLocationPermissions() + ", locationServices=" + this.getLocationServices() + ", shareLocation=" + this.getShareLocation() + ", forceClose=" + this.getForceClose() + ", powerSaveMode=" + this.getPowerSaveMode() + ", locationPermissionsWhenInUse=" + this.getLocationPermissionsWhenInUse() + ")";
    }

    /**
     * Lets a subclass refuse equality with this class; equals calls it on the other object so the
     * comparison stays symmetric.
     */
    public boolean canEqual(final Object other) {
        return other instanceof MemberProperties;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MemberProperties)) {
            return false;
        }
        final MemberProperties memberProperties = (MemberProperties)o;
        // Asks the other object, not this one, whether it accepts a MemberProperties, so a
        // subclass overriding canEqual is never equal to a plain instance.
        if (!memberProperties.canEqual(this)) {
            return false;
        }
        final Long loggedOut = this.getLoggedOut();
        final Long otherLoggedOut = memberProperties.getLoggedOut();
        // Null-safe comparison repeated for each field: both null passes, one null fails,
        // otherwise Long.equals decides, which also compares the boxed values, not references.
        if (loggedOut == null) {
            if (otherLoggedOut != null) {
                return false;
            }
        }
        else if (!loggedOut.equals(otherLoggedOut)) {
            return false;
        }
        final Long backgroundRefresh = this.getBackgroundRefresh();
        final Long otherBackgroundRefresh = memberProperties.getBackgroundRefresh();
        if (backgroundRefresh == null) {
            if (otherBackgroundRefresh != null) {
                return false;
            }
        }
        else if (!backgroundRefresh.equals(otherBackgroundRefresh)) {
            return false;
        }
        final Long locationPermissions = this.getLocationPermissions();
        final Long otherLocationPermissions = memberProperties.getLocationPermissions();
        if (locationPermissions == null) {
            if (otherLocationPermissions != null) {
                return false;
            }
        }
        else if (!locationPermissions.equals(otherLocationPermissions)) {
            return false;
        }
        final Long locationServices = this.getLocationServices();
        final Long otherLocationServices = memberProperties.getLocationServices();
        if (locationServices == null) {
            if (otherLocationServices != null) {
                return false;
            }
        }
        else if (!locationServices.equals(otherLocationServices)) {
            return false;
        }
        final Long shareLocation = this.getShareLocation();
        final Long otherShareLocation = memberProperties.getShareLocation();
        if (shareLocation == null) {
            if (otherShareLocation != null) {
                return false;
            }
        }
        else if (!shareLocation.equals(otherShareLocation)) {
            return false;
        }
        final Long forceClose = this.getForceClose();
        final Long otherForceClose = memberProperties.getForceClose();
        if (forceClose == null) {
            if (otherForceClose != null) {
                return false;
            }
        }
        else if (!forceClose.equals(otherForceClose)) {
            return false;
        }
        final Long powerSaveMode = this.getPowerSaveMode();
        final Long otherPowerSaveMode = memberProperties.getPowerSaveMode();
        if (powerSaveMode == null) {
            if (otherPowerSaveMode != null) {
                return false;
            }
        }
        else if (!powerSaveMode.equals(otherPowerSaveMode)) {
            return false;
        }
        final Long locationPermissionsWhenInUse = this.getLocationPermissionsWhenInUse();
        final Long otherLocationPermissionsWhenInUse = memberProperties.getLocationPermissionsWhenInUse();
        // The last field is checked with the logic inverted: it returns true only on a match, and
        // every other path falls through to return false.
        if (locationPermissionsWhenInUse == null) {
            if (otherLocationPermissionsWhenInUse == null) {
                return true;
            }
        }
        else if (locationPermissionsWhenInUse.equals(otherLocationPermissionsWhenInUse)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, for each field in order, multiplies by 59 and adds the field's hash,
        // with null adding 0. With loggedOut null and backgroundRefresh 5: 1*59+0 = 59, then
        // 59*59+5 = 3486. The int arithmetic wraps on overflow without error.
        final int prime = 59;
        int hashCode = 1;
        final Long loggedOut = this.getLoggedOut();
        hashCode = hashCode * prime + ((loggedOut == null) ? 0 : loggedOut.hashCode());
        final Long backgroundRefresh = this.getBackgroundRefresh();
        hashCode = hashCode * prime + ((backgroundRefresh == null) ? 0 : backgroundRefresh.hashCode());
        final Long locationPermissions = this.getLocationPermissions();
        hashCode = hashCode * prime + ((locationPermissions == null) ? 0 : locationPermissions.hashCode());
        final Long locationServices = this.getLocationServices();
        hashCode = hashCode * prime + ((locationServices == null) ? 0 : locationServices.hashCode());
        final Long shareLocation = this.getShareLocation();
        hashCode = hashCode * prime + ((shareLocation == null) ? 0 : shareLocation.hashCode());
        final Long forceClose = this.getForceClose();
        hashCode = hashCode * prime + ((forceClose == null) ? 0 : forceClose.hashCode());
        final Long powerSaveMode = this.getPowerSaveMode();
        hashCode = hashCode * prime + ((powerSaveMode == null) ? 0 : powerSaveMode.hashCode());
        final Long locationPermissionsWhenInUse = this.getLocationPermissionsWhenInUse();
        hashCode = hashCode * prime + ((locationPermissionsWhenInUse == null) ? 0 : locationPermissionsWhenInUse.hashCode());
        return hashCode;
    }

    public Long getLoggedOut() {
        return this.loggedOut;
    }

    public Long getBackgroundRefresh() {
        return this.backgroundRefresh;
    }

    public Long getLocationPermissions() {
        return this.locationPermissions;
    }

    public Long getLocationServices() {
        return this.locationServices;
    }

    public Long getShareLocation() {
        return this.shareLocation;
    }

    public Long getForceClose() {
        return this.forceClose;
    }

    public Long getPowerSaveMode() {
        return this.powerSaveMode;
    }

    public Long getLocationPermissionsWhenInUse() {
        return this.locationPermissionsWhenInUse;
    }

    /**
     * Stores each argument as given, nulls included; Long is immutable, so sharing the instances
     * is enough.
     */
    public MemberProperties(final Long loggedOut, final Long backgroundRefresh, final Long locationPermissions, final Long locationServices, final Long shareLocation, final Long forceClose, final Long powerSaveMode, final Long locationPermissionsWhenInUse) {
        this.loggedOut = loggedOut;
        this.backgroundRefresh = backgroundRefresh;
        this.locationPermissions = locationPermissions;
        this.locationServices = locationServices;
        this.shareLocation = shareLocation;
        this.forceClose = forceClose;
        this.powerSaveMode = powerSaveMode;
        this.locationPermissionsWhenInUse = locationPermissionsWhenInUse;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<MemberProperties> CREATOR = new Creator<MemberProperties>() {
        @Override
        public MemberProperties createFromParcel(final Parcel parcel) {
            return new MemberProperties(parcel);
        }

        @Override
        public MemberProperties[] newArray(final int size) {
            // Returns an array of the requested size holding only nulls.
            return new MemberProperties[size];
        }
    };

    /**
     * Reads the values in exactly the order writeToParcel wrote them; readValue returns a Long or
     * null, and the cast fails if a different type was written at that position.
     */
    private MemberProperties(final Parcel parcel) {
        this.loggedOut = (Long) parcel.readValue(Long.class.getClassLoader());
        this.backgroundRefresh = (Long) parcel.readValue(Long.class.getClassLoader());
        this.locationPermissions = (Long) parcel.readValue(Long.class.getClassLoader());
        this.locationServices = (Long) parcel.readValue(Long.class.getClassLoader());
        this.shareLocation = (Long) parcel.readValue(Long.class.getClassLoader());
        this.forceClose = (Long) parcel.readValue(Long.class.getClassLoader());
        this.powerSaveMode = (Long) parcel.readValue(Long.class.getClassLoader());
        this.locationPermissionsWhenInUse = (Long) parcel.readValue(Long.class.getClassLoader());
    }

    /**
     * Copies each value by name from the stored object, so the order here does not matter; the
     * argument must be non-null.
     */
    public MemberProperties(final MemberPropertiesRealm realm) {
        this.backgroundRefresh = realm.getBackgroundRefresh();
        this.locationPermissions = realm.getLocationPermissions();
        this.locationServices = realm.getLocationServices();
        this.loggedOut = realm.getLoggedOut();
        this.shareLocation = realm.getShareLocation();
        this.forceClose = realm.getForceClose();
        this.powerSaveMode = realm.getPowerSaveMode();
        this.locationPermissionsWhenInUse = realm.getLocationPermissionsWhenInUse();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // writeValue records a type tag before each value, which lets null be written and read
        // back as null; keep this order in step with the Parcel constructor.
        parcel.writeValue(this.loggedOut);
        parcel.writeValue(this.backgroundRefresh);
        parcel.writeValue(this.locationPermissions);
        parcel.writeValue(this.locationServices);
        parcel.writeValue(this.shareLocation);
        parcel.writeValue(this.forceClose);
        parcel.writeValue(this.powerSaveMode);
        parcel.writeValue(this.locationPermissionsWhenInUse);
    }
}
