package com.miritec.android.places.checkin;

import android.content.Context;
import android.location.Location;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.CheckinRequest;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.location.LocationInfoCollector;
import com.miritec.android.shared.utils.ApiException;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

/**
 * Blocking check-in call, for callers that already run off the main thread.
 */
public class CheckInApi {

    /**
     * Checks the user in at the current location ("c" selection) and tells only the member who
     * asked for it. Without a known location the coordinates are sent as 0.
     *
     * @throws ApiException when the request fails or the server refuses it.
     */
    public static void postCheckin(Context context, String circleId, String memberId) throws ApiException {
        Location location = LocationInfoCollector.getLastKnownLocation(context);
        double latitude = location != null ? location.getLatitude() : 0;
        double longitude = location != null ? location.getLongitude() : 0;
        ArrayList<String> receiverIds = new ArrayList<>();
        receiverIds.add(memberId);
        CheckinRequest request = new CheckinRequest(receiverIds, "c", "", null, null, latitude, longitude,
                0, 0, null, null, -1, null);
        Response<Void> reply;
        try {
            reply = Life360Platform.getInterface(context).checkin(circleId, request).execute();
        } catch (IOException e) {
            throw new ApiException(context, e);
        }
        if (!reply.isSuccessful()) {
            throw new ApiException(context.getString(R.string.server_fail));
        }
    }
}
