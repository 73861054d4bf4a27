/*
 * Holds a position with accuracy, time, battery and charging state, and address text resolved by
 * reverse geocoding. Address getters fill empty fields from two shared LRU caches keyed by the
 * rounded position and otherwise return placeholder text. startAddressUpdate registers a listener
 * with its thread's Handler and starts a lookup through GoogleApiHelper; the callback stores and
 * caches the result, then postUpdates notifies and drops every listener. Instances travel as
 * Parcelables, with the Parcel constructor reading fields in the order writeToParcel writes them.
 */
package com.miritec.android.map.models;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.miritec.android.core.network.GoogleApiHelper;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.android.shared.utils.MiscUtils;
import com.miritec.android.shared.utils.StartupInitializer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class MapLocation implements Parcelable {
    /**
     * Lets Android rebuild instances from a parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<MapLocation> CREATOR = new Parcelable.Creator<MapLocation>() {
        @Override
        public MapLocation createFromParcel(Parcel in) {
            return new MapLocation(in);
        }

        @Override
        public MapLocation[] newArray(int size) {
            return new MapLocation[size];
        }
    };
    /**
     * Shared by all instances; maps up to 32 rounded positions to address1 and address2 joined by
     * a newline.
     */
    private static final LruCache<String, String> addressCache = new LruCache<String, String>(32);
    private static final LruCache<String, String> shortAddressCache = new LruCache<String, String>(32);
    public double latitude = 0.0d;
    public double longitude = 0.0d;
    public float accuracy = 0.0f;
    public long timestamp = 0;
    public String address1 = "";
    public String address2 = "";
    public String shortAddress = "";
    public boolean wifiState;
    /**
     * -1 means no level; hasValidBattery accepts only 0 to 100.
     */
    public float battery = -1f;
    /**
     * Gson reads and writes this field under the JSON name charge.
     */
    @SerializedName("charge")
    public boolean charging;
    public boolean inTransit;
    public String extraAddress1 = "";
    public String extraAddress2 = "";
    /**
     * Package-private, so other classes in this package can read or set it; see hasValidLocation
     * for how it combines with the coordinates.
     */
    boolean mHasLocation = false;
    private transient GeocodeListener geocodingListener;
    public String name = "";
    public long since = -1;
    /**
     * Listeners, each with the Handler of the thread it registered on; transient like the callback
     * and created on the first startAddressUpdate.
     */
    private transient HashMap<AddressListener, Handler> addressListeners;

    public MapLocation() {

    }

    /**
     * With a null location every field stays at its default.
     */
    public MapLocation(Location current) {
        super();
        if (current != null) {
        latitude = current.getLatitude();
        longitude = current.getLongitude();
        accuracy = current.getAccuracy();
        timestamp = current.getTime();
            mHasLocation = true;
        }
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(accuracy);
        dest.writeLong(timestamp);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(shortAddress);
        dest.writeByte((byte) (wifiState ? 1 : 0));
        dest.writeFloat(this.battery);
        dest.writeInt(charging ? 1 : 0);
        dest.writeString(extraAddress1);
        dest.writeString(extraAddress2);
        dest.writeString(name);
        dest.writeLong(since);
        dest.writeInt(mHasLocation ? 1 : 0);
        dest.writeInt(inTransit ? 1 : 0);
    }

    public MapLocation(Parcel src) {
        latitude = src.readDouble();
        longitude = src.readDouble();
        accuracy = src.readFloat();
        timestamp = src.readLong();
        address1 = src.readString();
        address2 = src.readString();
        shortAddress = src.readString();
        wifiState = src.readByte() != 0;
        battery = src.readFloat();
        charging = src.readInt() > 0;
        extraAddress1 = src.readString();
        extraAddress2 = src.readString();
        name = src.readString();
        since = src.readLong();
        mHasLocation = src.readInt() > 0;
        inTransit = src.readInt() > 0;
    }

    /**
     * Copies every field but the listeners and the pending lookup, so the copy starts with no
     * address update in progress.
     */
    public MapLocation(MapLocation src) {
        if (src != null) {
            latitude = src.latitude;
            longitude = src.longitude;
            accuracy = src.accuracy;
            timestamp = src.timestamp;
            mHasLocation = true;
            address1 = src.address1;
            address2 = src.address2;
            shortAddress = src.shortAddress;
            wifiState = src.wifiState;
            battery = src.battery;
            charging = src.charging;
            extraAddress1 = src.extraAddress1;
            extraAddress2 = src.extraAddress2;
            name = src.name;
            since = src.since;
            mHasLocation = src.mHasLocation;
            inTransit = src.inTransit;
        }
    }

    /**
     * Address text and name belong to the old position and are cleared in both branches.
     */
    public void set(Location current) {
        resetAddress();
        if (current != null) {
            latitude = current.getLatitude();
            longitude = current.getLongitude();
            accuracy = current.getAccuracy();
            timestamp = current.getTime();
            mHasLocation = true;
        }
        else
        {
            // The setters set mHasLocation, so it is cleared after them to leave (0, 0) marked as
            // no position.
            setLatitude(0);
            setLongitude(0);
            mHasLocation = false;
        }
    }

    public LatLng getPoint() {
        return new LatLng(getLatitude(), getLongitude());
    }

    public void setPoint(LatLng location) {
        setLatitude(location.latitude);
        setLongitude(location.longitude);
        resetAddress();
        mHasLocation = true;
    }

    public String getAddress() {
        return getAddress(", ");
    }

    /**
     * May fill the address from the cache before deciding. With ", ", "12 Main St" and
     * "Springfield" give "12 Main St, Springfield", and an empty address2 adds no separator.
     */
    public String getAddress(String separator) {
        checkAddressCache();
        if (!isAddressSpecified()) {
            return getEmptyAddress();
        }

        String addressStr = address1;

        if (!TextUtils.isEmpty(address2)) {
            addressStr = addressStr + separator + address2;
        }
        return addressStr;
    }

    public String getShortAddress() {
        checkAddressCache();

        // Falls back to getAddress1, which returns placeholder text when nothing is known.
        String sa = isAddressSpecified() ? shortAddress : "";
        if (!TextUtils.isEmpty(sa))
            return sa;
        return getAddress1();
    }

    public String getAddress2() {
        return isAddressSpecified() ? this.address2 : "";
    }

    public String getAddress1() {
        checkAddressCache();
        return isAddressSpecified() ? this.address1 : getEmptyAddress();
    }

    // Placeholder text while a lookup is running, otherwise the "unknown address" text.
    private String getEmptyAddress() {
        // Both callbacks clear pending, so after a lookup that found nothing the unknown-address
        // text is shown.
        if (geocodingListener != null && geocodingListener.isPending())
            return StartupInitializer.getInstance().getString(com.miritec.android.core360.R.string.getting_address);
        return StartupInitializer.getInstance().getString(com.miritec.android.core360.R.string.unknown_address);
    }

    public boolean isAddressSpecified() {
        // Any one non-blank field counts; extraAddress1 and extraAddress2 are not checked.
        return !(MiscUtils.isBlank(address1) && MiscUtils.isBlank(address2) && MiscUtils.isBlank(shortAddress));
    }

    public void setAddress(String address1, String address2) {
        this.address1 = address1 == null ? "" : address1;
        this.address2 = address2 == null ? "" : address2;
    }

    public void setShortAddress(String address) {
        this.shortAddress = address == null ? "" : address;
    }

    /**
     * Clears the extra address strings and name too, so every setter that moves the point drops
     * them.
     */
    public void resetAddress() {
        address1 = "";
        address2 = "";
        shortAddress = "";
        extraAddress1 = "";
        extraAddress2 = "";
        name = "";

    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
        resetAddress();
        mHasLocation = true;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        resetAddress();
        mHasLocation = true;
    }

    public boolean hasValidLocation() {
        // (0, 0) counts only with the flag; any non-zero coordinate counts without it, for
        // instance when the public fields are assigned directly.
        return mHasLocation || (getLatitude() != 0.0 || getLongitude() != 0.0) ;
    }

    public float getAccuracy() {
        return this.accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public long getTime() {
        return timestamp;
    }

    public void setTime(long time) {
        this.timestamp = time;
    }

    public float distanceTo(MapLocation dest) {

        float[] results = new float[1];
        // Location.distanceBetween puts the distance in meters into results[0]; dest must not be
        // null.
        Location.distanceBetween(latitude, longitude, dest.latitude, dest.longitude, results);
        return results[0];
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object instanceof MapLocation) {
            MapLocation otherLocation = (MapLocation) object;
            // Compares position, accuracy, time, name, since, battery and charging; addresses,
            // wifiState and inTransit are ignored. Battery uses Float.compare, so two NaN levels
            // are equal while 0.0 and -0.0 differ.
            return !(getLatitude() != otherLocation.getLatitude()
                || getLongitude() != otherLocation.getLongitude()
                || getAccuracy() != otherLocation.getAccuracy()
                || getTime() != otherLocation.getTime()
                || !TextUtils.equals(name, otherLocation.name)
                || since != otherLocation.since
                || Float.compare(battery , otherLocation.battery) != 0
                || charging != otherLocation.charging);
        }
        return false;
    }

    @Override
    public String toString() {
        return "MapLocation [latitude=" + latitude + ", longitude=" + longitude + ", accuracy=" + accuracy + ", timestamp=" + timestamp + ", address1=" + address1 + ", address2=" + address2
                + ", inTransit=" + inTransit + "]";
    }

    /**
     * Throws without a valid position and returns at once, with no callback, when an address is
     * known. A pending lookup is shared; a new callback is made only if there is none or the last
     * one finished. new Handler() binds to the calling thread's Looper, which must exist.
     * Registering a listener again replaces its Handler.
     */
    public void startAddressUpdate(Context context, AddressListener listener) {
        if (!hasValidLocation()) {
            throw new IllegalStateException("Invalid geocode request");
        }
        if (isAddressSpecified()) {
            return;
        }

        if (addressListeners == null) {
            addressListeners = new HashMap<AddressListener, Handler>(2);
        }

        if (geocodingListener == null || !geocodingListener.isPending()) {
            geocodingListener = new GeocodeListener();
        }
        if (listener != null)
            addressListeners.put(listener, new Handler());
        GoogleApiHelper.reverseGeocode(context, latitude, longitude, geocodingListener);
    }

    /**
     * Removes only a registered listener; the lookup is cancelled and dropped only when the last
     * listener leaves.
     */
    public void cancelAddressUpdate(Context context, AddressListener listener) {
        if (addressListeners != null && addressListeners.containsKey(listener)) {
            addressListeners.remove(listener);
            if (addressListeners.isEmpty()) {
                if (geocodingListener != null && geocodingListener.isPending())
                    geocodingListener.cancel();
                geocodingListener = null;
            }
        }
    }

    // Notifies each waiting listener on its own handler, then drops it.
    private void postUpdates() {
        for (Iterator<Map.Entry<AddressListener, Handler>> iterator = addressListeners.entrySet().iterator(); iterator
                .hasNext();) {
            Map.Entry<AddressListener, Handler> entry = iterator.next();
            final AddressListener listener = entry.getKey();

            Handler aHandler = entry.getValue();
            // getAddress is evaluated when the task runs on the listener's thread, so it reflects
            // the state at that time.
            aHandler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onAddressUpdate(getAddress());
                }
            });
            // Each listener is told once and removed, so a later lookup needs it registered again.
            iterator.remove();
        }
    }

    /**
     * Gets the address text, or placeholder text when the lookup found nothing.
     */
    public interface AddressListener {

        void onAddressUpdate(String address);
    }

    /**
     * pending only goes from true to false. A new instance is used once a request has completed
     * or been cancelled.
     */
    private class GeocodeListener extends GoogleApiHelper.GeocodeCallback {

        private boolean pending = true;

        @Override
        public void onResponse(Address address) {
            // Cleared before notifying so getEmptyAddress stops showing the in-progress text.
            pending = false;
            if (address != null && !TextUtils.isEmpty(address.getAddressLine(0))) {
                setAddress(address.getAddressLine(0), address.getAddressLine(1));
                setShortAddress(address.getAddressLine(2));
                putAddressCache();
            } else {
                AppLog.logError("MapLocation", "empty address response: " + address);
            }
            // Listeners are notified whether or not an address was found.
            postUpdates();
        }

        @Override
        public void onError(String code) {
            // Listeners still get notified and receive the unknown-address text unless a cached
            // address fills the fields first.
            pending = false;
            postUpdates();

        }

        boolean isPending() {
            return pending;
        }
    }

    private String getCacheKey() {
        // Four decimals per coordinate, concatenated: (37.42199, -122.08412) gives
        // "37.4220-122.0841", so points that round alike share cache entries.
        return String.format("%.4f%.4f", getLatitude(), getLongitude());
    }

    private void putAddressCache() {
        if (!isAddressSpecified())
            return;
        // Stores address1, with address2 after a newline when present, the form checkAddressCache
        // splits.
        addressCache.put(getCacheKey(), getAddress("\n"));
        if (!TextUtils.isEmpty(shortAddress))
            shortAddressCache.put(getCacheKey(), shortAddress);
    }

    // Fills in a missing address from the shared cache for the same rounded position.
    private void checkAddressCache() {
        // Leaves known text alone and skips instances with no position.
        if (isAddressSpecified() || !hasValidLocation()) {
            return;
        }
        String temp = addressCache.get(getCacheKey());
        if (temp != null) {
            String[] addressParts = temp.split("\n");
            // One part means only address1 was cached; the null second part becomes an empty
            // string.
            if (addressParts.length > 1) {
                setAddress(addressParts[0], addressParts[1]);
            } else {
                setAddress(addressParts[0], null);
            }
        }
        temp = shortAddressCache.get(getCacheKey());
        if (temp != null) {
            setShortAddress(temp);
        }
    }


    public boolean hasValidBattery() {
        // Battery counts as known only between 0 and 100 inclusive; the default -1 fails.
        return battery >= 0.f && battery <= 100.f;
    }

    public Location toLocation() {
        // Copies only coordinates, accuracy and time; the provider name is empty.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(timestamp);
        return location;
    }
}
