package com.miritec.android.places.geofences;

import android.content.Context;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.utils.ApiException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Blocking place requests, for callers that already run off the main thread.
 */
public class GeofenceUtils {

    /**
     * Creates place in the circle with its name, point and radius, and returns the place the
     * server saved. A non-null tag is sent as the request's "source".
     *
     * @throws ApiException when the request fails or the server refuses it.
     */
    public static Place createPlace(Context context, Place place, String circleId, Place.Type type, String tag)
            throws ApiException {
        Call<Place> call;
        if (tag == null) {
            call = Life360Platform.getInterface(context).createPlace(circleId, place.getName(),
                    place.getLatitude(), place.getLongitude(), place.getRadius(), type.id);
        } else {
            call = Life360Platform.getInterface(context).createPlace(circleId, place.getName(),
                    place.getLatitude(), place.getLongitude(), place.getRadius(), type.id, tag);
        }
        Response<Place> response;
        try {
            response = call.execute();
        } catch (IOException e) {
            throw new ApiException(context, e);
        }
        if (!response.isSuccessful()) {
            throw new ApiException(response.code(), context.getString(R.string.server_fail));
        }
        return response.body();
    }
}
