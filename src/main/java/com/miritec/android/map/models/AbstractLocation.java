/*
 * Holds a map position (coordinates, accuracy, time) together with device state and address text,
 * and resolves that address on demand. Address getters first fill empty fields from two
 * process-wide LRU caches keyed by the position rounded to four decimals, and otherwise return
 * placeholder text. startAddressUpdate registers a listener with a Handler for the calling thread
 * and starts a reverse geocode through GoogleApiHelper. The inner callback stores the result and
 * fills the caches, then postUpdates notifies and clears every registered listener. Moving the
 * point through the setters clears the address and name, so text from the old point is not kept.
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
import com.miritec.android.core.network.GoogleApiHelper;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.android.shared.utils.MiscUtils;
import com.miritec.android.shared.utils.StartupInitializer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractLocation implements Parcelable {
    private static final String LOG_TAG = "MapLocation";
    /**
     * Resource id of the text used when no address is known. It is public and not final, so
     * getEmptyAddress and isUnknownAddress pick up any reassignment on their next call.
     */
    public static int UNKNOW_ADDRESS_ID = com.miritec.android.core360.R.string.unknown_address;
    /**
     * Shared by every instance: up to 32 positions, keyed by getCacheKey, each mapped to address1
     * and address2 joined by a newline.
     */
    private static final LruCache<String, String> sCache = new LruCache<>(32);
    /**
     * Short address per rounded position; only non-empty short addresses are stored here.
     */
    private static final LruCache<String, String> sShortAddressCache = new LruCache<>(32);
    public double latitude = 0.0d;
    public double longitude = 0.0d;
    public float accuracy = 0.0f;
    private long timestamp = 0;
    public String address1 = "";
    public String address2 = "";
    public String shortAddress = "";
    public boolean wifiState;
    /**
     * -1 marks a battery level that has not been set.
     */
    public float battery = -1f;
    public boolean inTransit;
    /**
     * Callback of the latest reverse geocode. It is transient and is not written to the parcel, so
     * a copy or an unparcelled instance has no lookup in progress.
     */
    private transient GeocodeListener mGeocodingListener;
    public String name = "";
    public long since = -1;
    /**
     * Listeners waiting for the current lookup, each with the Handler of the thread that
     * registered it; created lazily by startAddressUpdate.
     */
    private transient HashMap<AddressListener, Handler> mAddressListeners;
    /**
     * Set once a position was given; hasValidLocation also accepts non-zero coordinates without
     * it.
     */
    private boolean mHasLocation = false;

    public AbstractLocation() {

    }

    /**
     * A null location leaves every field at its default, so hasValidLocation stays false.
     */
    public AbstractLocation(Location current) {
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
        dest.writeFloat(battery);
        dest.writeString(name);
        dest.writeLong(since);
        dest.writeInt(mHasLocation ? 1 : 0);
        dest.writeInt(inTransit ? 1 : 0);
    }

    public AbstractLocation(Parcel src) {
        latitude = src.readDouble();
        longitude = src.readDouble();
        accuracy = src.readFloat();
        timestamp = src.readLong();
        address1 = src.readString();
        address2 = src.readString();
        shortAddress = src.readString();
        wifiState = src.readByte() != 0;
        battery = src.readFloat();
        name = src.readString();
        since = src.readLong();
        mHasLocation = src.readInt() > 0;
        inTransit = src.readInt() > 0;
    }

    /**
     * Copies every field of src; a null src gives a location with no position. Listeners and the
     * pending lookup are not copied.
     */
    public AbstractLocation(AbstractLocation src) {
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
            name = src.name;
            since = src.since;
            mHasLocation = src.mHasLocation;
            inTransit = src.inTransit;
        }
    }

    /**
     * Builds from a MapLocation, copying only the fields both classes share; charging and the
     * extra address strings are dropped.
     */
    public AbstractLocation(MapLocation src) {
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
            name = src.name;
            since = src.since;
            mHasLocation = src.mHasLocation;
            inTransit = src.inTransit;
        }
    }

    /**
     * Address and name describe the old position, so they are cleared first in both branches.
     */
    public void set(Location current) {
        resetAddress();
        if (current != null) {
            latitude = current.getLatitude();
            longitude = current.getLongitude();
            accuracy = current.getAccuracy();
            timestamp = current.getTime();
            mHasLocation = true;
        } else {
            // setLatitude and setLongitude set mHasLocation to true, so it must be cleared after
            // them; the other order would leave (0, 0) counted as a valid position.
            setLatitude(0);
            setLongitude(0);
            mHasLocation = false;
        }
    }

    public LatLng getPoint() {
        return new LatLng(getLatitude(), getLongitude());
    }

    /**
     * The setters already clear the address and set the flag; a null location throws
     * NullPointerException.
     */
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
     * May fill the fields from the cache before deciding. With separator ", ", address1 "12 Main
     * St" and address2 "Springfield" give "12 Main St, Springfield"; an empty address2 gives "12
     * Main St" with no trailing separator. If only shortAddress is set, the result is the empty
     * address1.
     */
    public String getAddress(String separator) {
        checkAddressCache();
        if (!isAddressSpecified()) {
            return getEmptyAddress();
        }

        String text = address1;

        if (!TextUtils.isEmpty(address2)) {
            text = text + separator + address2;
        }
        return text;
    }

    public String getShortAddress() {
        checkAddressCache();

        // Prefers the short address, then falls back to getAddress1, which may return placeholder
        // text.
        String sa = isAddressSpecified() ? shortAddress : "";
        if (!TextUtils.isEmpty(sa))
            return sa;
        return getAddress1();
    }

    /**
     * Same fallback as getShortAddress, but ends in the raw address1, which is an empty string
     * rather than placeholder text when nothing is known.
     */
    public String getShortAddressNoUnknown() {
        checkAddressCache();

        String sa = isAddressSpecified() ? shortAddress : "";
        if (!TextUtils.isEmpty(sa))
            return sa;
        return getAddress1NoUnknown();
    }

    public String getAddress1NoUnknown() {
        checkAddressCache();
        return address1;
    }

    public String getAddress2() {
        // Returns an empty string rather than placeholder text when no address is known.
        return isAddressSpecified() ? this.address2 : "";
    }

    public String getAddress1() {
        checkAddressCache();
        return isAddressSpecified() ? this.address1 : getEmptyAddress();
    }

    // Placeholder text while a lookup is running, otherwise the "unknown address" text.
    private String getEmptyAddress() {
        // Both callbacks set pending to false, so after a lookup that found nothing the
        // in-progress text gives way to the unknown-address text.
        if (mGeocodingListener != null && mGeocodingListener.isPending())
            return StartupInitializer.getInstance().getString(com.miritec.android.core360.R.string.getting_address);
        return StartupInitializer.getInstance().getString(UNKNOW_ADDRESS_ID);
    }

    public boolean isAddressSpecified() {
        // True if any one of the three address fields is not blank; a short address alone is
        // enough.
        return !(MiscUtils.isBlank(address1) && MiscUtils.isBlank(address2) && MiscUtils.isBlank(shortAddress));
    }

    public void setAddress(String address1, String address2) {
        // Null parts are stored as empty strings, so TextUtils checks and string joins in the
        // getters get no null from this path.
        this.address1 = address1 == null ? "" : address1;
        this.address2 = address2 == null ? "" : address2;
    }

    public void setShortAddress(String address) {
        this.shortAddress = address == null ? "" : address;
    }

    /**
     * Also clears name, so any coordinate change through the setters drops the name.
     */
    public void resetAddress() {
        address1 = "";
        address2 = "";
        shortAddress = "";
        name = "";

    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public int getLatitudeE6() {
        // Scales to millionths of a degree and truncates toward zero: 37.4219999 becomes
        // 37421999.9, then 37421999; -122.0840575 becomes -122084057.
        return (int) (getLatitude() * 1E6);
    }

    public int getLongitudeE6() {
        return (int) (getLongitude() * 1E6);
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
        // A location at exactly (0, 0) counts only if mHasLocation is set; any other coordinates
        // count even without the flag.
        return mHasLocation || (getLatitude() != 0.0 || getLongitude() != 0.0);
    }

    public float getAccuracy() {
        return this.accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setInTransit(boolean transit) {
        inTransit = transit;
    }

    public long getTime() {
        return timestamp;
    }

    public void setTime(long time) {
        this.timestamp = time;
    }

    public float distanceTo(AbstractLocation dest) {

        float[] results = new float[1];
        // Location.distanceBetween puts the distance in meters into results[0]; dest must not be
        // null.
        Location.distanceBetween(latitude, longitude, dest.latitude, dest.longitude, results);
        return results[0];
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object instanceof AbstractLocation) {
            AbstractLocation otherLocation = (AbstractLocation) object;
            // Compares position, accuracy, time, name and since only; address text, battery,
            // wifiState and inTransit are ignored. Doubles use ==, so 0.0 equals -0.0 and NaN
            // never equals itself.
            return !(getLatitude() != otherLocation.getLatitude()
                    || getLongitude() != otherLocation.getLongitude()
                    || getAccuracy() != otherLocation.getAccuracy()
                    || getTime() != otherLocation.getTime()
                    || !TextUtils.equals(name, otherLocation.name)
                    || since != otherLocation.since);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. Adding zero maps -0.0 to 0.0, which equals treats as equal.
        int result = Double.valueOf(getLatitude() + 0.0d).hashCode();
        result = 31 * result + Double.valueOf(getLongitude() + 0.0d).hashCode();
        result = 31 * result + Float.valueOf(getAccuracy() + 0.0f).hashCode();
        result = 31 * result + (int) (getTime() ^ (getTime() >>> 32));
        result = 31 * result + (name == null ? 0 : name.hashCode());
        result = 31 * result + (int) (since ^ (since >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "MapLocation [latitude=" + latitude + ", longitude=" + longitude + ", accuracy=" + accuracy + ", timestamp=" + timestamp + ", address1=" + address1 + ", address2=" + address2
                + ", inTransit=" + inTransit + "]";
    }

    /**
     * Throws without a valid position and returns at once, without calling the listener, when an
     * address is already known. A pending lookup for the same coordinates is reused, otherwise a
     * new callback is made. new Handler() binds to the calling thread's Looper, which must exist.
     * Registering the same listener again replaces its Handler, and the reverse geocode is started
     * on each call.
     */
    public void startAddressUpdate(Context context, AddressListener listener) {
        if (!hasValidLocation()) {
            throw new IllegalStateException("Invalid geocode request");
        }
        if (isAddressSpecified()) {
            return;
        }

        if (mAddressListeners == null) {
            mAddressListeners = new HashMap<AddressListener, Handler>(2);
        }

        if (mGeocodingListener == null || !mGeocodingListener.isPending()
                || !mGeocodingListener.isFor(latitude, longitude)) {
            mGeocodingListener = new GeocodeListener();
        }
        if (listener != null)
            mAddressListeners.put(listener, new Handler());
        GoogleApiHelper.reverseGeocode(context, latitude, longitude, mGeocodingListener);
    }

    /**
     * Only a registered listener has an effect; the lookup is cancelled and forgotten only once no
     * listener is left, so other waiters still get their result.
     */
    public void cancelAddressUpdate(Context context, AddressListener listener) {
        if (mAddressListeners != null && mAddressListeners.containsKey(listener)) {
            mAddressListeners.remove(listener);
            if (mAddressListeners.isEmpty()) {
                if (mGeocodingListener != null && mGeocodingListener.isPending())
                    mGeocodingListener.cancel();
                mGeocodingListener = null;
            }
        }
    }

    // Notifies each waiting listener on its own handler, then drops it.
    private void postUpdates() {
        for (Iterator<Map.Entry<AddressListener, Handler>> iterator = mAddressListeners.entrySet().iterator(); iterator
                .hasNext(); ) {
            Map.Entry<AddressListener, Handler> entry = iterator.next();
            final AddressListener listener = entry.getKey();

            Handler aHandler = entry.getValue();
            // getAddress and getPoint are evaluated when the posted task runs on the listener's
            // thread, so they report the state at that time, not at posting time.
            aHandler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onAddressUpdate(getAddress(), getPoint());
                }
            });
            // Removing through the iterator empties the map as it goes, so each listener is told
            // once per lookup.
            iterator.remove();
        }
    }

    /**
     * Receives the address text, or placeholder text when nothing was found, and the point held
     * when the notification runs.
     */
    public interface AddressListener {

        void onAddressUpdate(String address, LatLng sourcePoint);
    }

    /**
     * pending starts true and is never set back. A new instance is made for a later request once
     * this one is done, cancelled, or made for another position.
     */
    private class GeocodeListener extends GoogleApiHelper.GeocodeCallback {

        private boolean pending = true;
        /**
         * Field initializers copy the outer coordinates when the callback is created, which is how
         * isFor tells a response for the current position from an old one.
         */
        private final double mLatitude = latitude;
        private final double mLongitude = longitude;

        @Override
        public void onResponse(Address address) {
            // Cleared first so getEmptyAddress stops showing the in-progress text from here on.
            pending = false;
            if (!isFor(latitude, longitude)) {
                // The position changed after this request was sent, so its address is not used.
                AppLog.logError(LOG_TAG, "address response for an old position");
            } else if (address != null && !TextUtils.isEmpty(address.getAddressLine(0))) {
                setAddress(address.getAddressLine(0), address.getAddressLine(1));
                setShortAddress(address.getAddressLine(2));
                // Stored under the current rounded position so other instances at the same spot
                // can reuse it.
                putAddressCache();
            } else {
                AppLog.logError(LOG_TAG, "empty address response: " + address);
            }
            // Listeners are notified in every case, even when the response was stale or empty.
            postUpdates();
        }

        @Override
        public void onError(String code) {
            // Listeners are still notified and get the unknown-address text unless a cached
            // address fills the fields first.
            pending = false;
            postUpdates();

        }

        boolean isPending() {
            return pending;
        }

        boolean isFor(double lat, double lng) {
            // Exact double comparison: any change in the coordinates, however small, makes a
            // response stale.
            return mLatitude == lat && mLongitude == lng;
        }
    }

    private String getCacheKey() {
        // Rounds each coordinate to four decimals and joins them with no separator: (37.42199,
        // -122.08412) gives "37.4220-122.0841", so nearby points that round alike share cache
        // entries.
        return String.format("%.4f%.4f", getLatitude(), getLongitude());
    }

    private void putAddressCache() {
        // Only resolved addresses are cached; a failed lookup leaves no entry.
        if (!isAddressSpecified())
            return;
        // The value is address1, plus a newline and address2 when address2 is not empty;
        // checkAddressCache splits it on that newline.
        sCache.put(getCacheKey(), getAddress("\n"));
        if (!TextUtils.isEmpty(shortAddress))
            sShortAddressCache.put(getCacheKey(), shortAddress);
    }

    // Fills in a missing address from the shared cache for the same rounded position.
    private void checkAddressCache() {
        // Skips the lookup when an address is already set or there is no position, so known text
        // is not overwritten.
        if (isAddressSpecified() || !hasValidLocation()) {
            return;
        }
        String temp = sCache.get(getCacheKey());
        if (temp != null) {
            String[] addressParts = temp.split("\n");
            // Two parts restore both lines; one part means no address2 was stored, and the null
            // becomes an empty string.
            if (addressParts.length > 1) {
                setAddress(addressParts[0], addressParts[1]);
            } else {
                setAddress(addressParts[0], null);
            }
        }
        temp = sShortAddressCache.get(getCacheKey());
        if (temp != null) {
            setShortAddress(temp);
        }
    }


    public void setName(String name) {
        this.name = name;
    }

    /**
     * Compares against the localized unknown-address text, which the getters return when nothing
     * is known; null gives false.
     */
    public static boolean isUnknownAddress(String address) {
        return address != null && address.equals(StartupInitializer.getInstance().getString(UNKNOW_ADDRESS_ID));
    }
}
