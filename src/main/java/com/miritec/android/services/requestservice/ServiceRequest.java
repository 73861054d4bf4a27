/*
 * Carries a request for a service as an integer type plus a Bundle of extras, and can travel
 * between components as a Parcelable by writing the type and then the bundle, and reading them
 * back in the same order. Callers fill the extras with the typed put methods and read them with
 * the matching getters. An optional ResultReceiver, stored under a fixed extras key, lets the
 * receiving side report back. Equality compares the type and the extras deeply, recursing into
 * nested bundles, and hashCode is built to agree with it.
 */
package com.miritec.android.services.requestservice;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

/**
 * Service request. Tied to a type, and contains extras.
 * Optionally, can support a listener to confirm success.
 */
public class ServiceRequest implements Parcelable {

    /**
     * Both constructors assign type, so this default is always replaced.
     */
    private int type = -1;
    /**
     * Starts empty for new requests; the Parcel constructor replaces it with the bundle read from
     * the parcel.
     */
    private Bundle extras = new Bundle();

    public ServiceRequest(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Supply a ResultReceiver as a means for the service to return success
     * or failure.
     */
    public ServiceRequest withListener(ResultReceiver listener) {
        // The listener lives inside extras, so it is parcelled, compared in equals and hashed like
        // any other extra; returning this lets the call chain onto the constructor.
        this.extras.putParcelable("service_request_listener", listener);
        return this;
    }

    /**
     * Returns the ResultReceiver for this request.
     */
    public ResultReceiver getListener() {
        return extras.getParcelable("service_request_listener");
    }

    ///// Lifecycle
    public static final Parcelable.Creator<ServiceRequest> CREATOR
            = new ServiceRequestCreator();

    /**
     * Must read in exactly the order writeToParcel wrote: the int type first, then the bundle.
     */
    public ServiceRequest(Parcel source) {
        this.type = source.readInt();
        this.extras = source.readBundle();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeBundle(this.extras);
    }

    /**
     * Set this before reading custom Parcelable extras, such as the listener, from a bundle that
     * came out of a parcel, so the framework can find their classes.
     */
    public void setClassLoader(ClassLoader cl) {
        extras.setClassLoader(cl);
    }

    /*
     * Extras-related section.
     */
    ////// EXTRAS used in REQUESTS
    public String getString(String key) {
        return extras.getString(key);
    }

    public Boolean getBoolean(String key) {
        // A missing key reads as false, never null, even though the return type is the boxed
        // Boolean.
        return extras.getBoolean(key, false);
    }

    public double getDouble(String key) {
        // A missing key reads as 0.
        return extras.getDouble(key, 0);
    }

    public Parcelable getParcelable(String key) {
        return this.extras.getParcelable(key);
    }

    public Bundle getBundle(String key) {
        return extras.getBundle(key);
    }

    public void putParcelable(String key, Parcelable parcelable) {
        this.extras.putParcelable(key, parcelable);
    }

    public void putBoolean(String key, Boolean val) {
        this.extras.putBoolean(key, val);
    }

    public void putDouble(String key, double val) {
        this.extras.putDouble(key, val);
    }

    public void putString(String key, String value) {
        this.extras.putString(key, value);
    }

    public void putBundle(String key, Bundle val) {
        this.extras.putBundle(key, val);
    }

    /*
     * Overrides for hashing
     */
    @Override
    public boolean equals(Object object) {
        boolean sameSame = true;

        if (this == object) {
            sameSame = true;
        } else if (!(object instanceof ServiceRequest)) {
            sameSame = false;
        } else {
            ServiceRequest other = (ServiceRequest) object;

            // The size check lets bundlesEqual scan only this side's keys, because equal sizes
            // plus every key of one bundle present in the other means the key sets match; for
            // example, two type-2 requests whose extras each hold only "name" -> "a" are equal.
            sameSame = (this.type == other.type
                    && this.extras.size() == other.extras.size() && bundlesEqual(this.extras, other.extras));
        }

        return sameSame;
    }

    /**
     * Returns false at the first key of a that is missing from b or whose value differs; nested
     * bundles are compared by size and content through recursion rather than by their equals.
     */
    private static boolean bundlesEqual(Bundle a, Bundle b) {
        for (String key : a.keySet()) {
            if (!b.containsKey(key)) {
                return false;
            }
            Object obj1 = a.get(key);
            Object obj2 = b.get(key);
            if (obj1 instanceof Bundle && obj2 instanceof Bundle) {
                if (((Bundle) obj1).size() != ((Bundle) obj2).size()
                        || !bundlesEqual((Bundle) obj1, (Bundle) obj2)) {
                    return false;
                }
                continue;
            }
            // Two null values count as a match, one null against a non-null is a mismatch, and
            // otherwise the first value's equals decides.
            if ((obj1 == null && obj2 != null)
                    || (obj2 == null && obj1 != null) || (obj1 != null && !obj1.equals(obj2))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // 527 is 17 * 31, so a request of type 3 with no extras hashes to 530.
        int result = 527 + this.type;
        for (String key : this.extras.keySet()) {
            int arg = result * 31 + key.hashCode();
            Object obj = this.extras.get(key);
            // Nested bundles and nulls add 0, so bundles that bundlesEqual finds equal by content
            // still yield the same hash; each key still adds its string hash.
            result = arg * 31 + (obj == null || obj instanceof Bundle ? 0 : obj.hashCode());
        }
        return result;
    }


}
