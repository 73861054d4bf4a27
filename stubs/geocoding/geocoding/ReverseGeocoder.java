// Stand-in for the missing geocoding.ReverseGeocoder: finds the address at a point.
package geocoding;

import android.content.Context;
import android.location.Address;

import io.reactivex.Single;

public interface ReverseGeocoder {

    /** The address at lat, lon; fails when there is none. */
    Single<Address> reverseGeocode(Context context, double lat, double lon);
}
