// Stand-in for the missing geocoding.DefaultReverseGeocoder: hands the lookup to the platform Geocoder.
package geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import io.reactivex.Single;

public class DefaultReverseGeocoder implements ReverseGeocoder {

    @Override
    public Single<Address> reverseGeocode(final Context context, final double lat, final double lon) {
        return Single.fromCallable(() -> {
            if (!Geocoder.isPresent()) {
                throw new IOException("no geocoder on this device");
            }
            List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lon, 1);
            if (found == null || found.isEmpty()) {
                throw new IOException("no address at " + lat + "," + lon);
            }
            return found.get(0);
        });
    }
}
