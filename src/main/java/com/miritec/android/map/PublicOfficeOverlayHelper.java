/*
 * Fetches safety points around a map centre and builds PublicOffice objects from them.
 * loadPublicOffices sends the centre's coordinates as strings and runs the request synchronously.
 * From a successful reply it reads the "safetyPoints" array and hands it to parseOffices. A
 * non-success status, an I/O error or a malformed root returns a new empty list instead of
 * throwing.
 */
package com.miritec.android.map;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.utils.L360Log;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PublicOfficeOverlayHelper {
    public static ArrayList<PublicOffice> loadPublicOffices(Context context, LatLng center) {
        Call<ResponseBody> getSafetyPointsCall = Life360Platform.getInterface(context)
                .getSafetyPoints(String.valueOf(center.latitude), String.valueOf(center.longitude));

        try {
            Response<ResponseBody> response = getSafetyPointsCall.execute();
            if (response.isSuccessful()) {
                JSONArray safetyPointsJson = new JSONObject(response.body().string())
                        .getJSONArray("safetyPoints");
                return parseOffices(safetyPointsJson);
            }
        } catch (IOException e) {
            L360Log.logError("PublicOfficeOverlayHelper", "Request to get safetyPoints failed", e);
        } catch (JSONException e) {
            L360Log.logError("PublicOfficeOverlayHelper", "Could not parse safetyPoints response", e);
        }
        // Reached on a non-success status or a caught failure, so callers get an empty list, not
        // null.
        return new ArrayList<>();
    }

    private static ArrayList<PublicOffice> parseOffices(JSONArray array) {
        ArrayList<PublicOffice> publicOffices = new ArrayList<>();
        // Each entry is parsed inside its own try. An entry without numeric latitude or longitude
        // is dropped while the rest are kept.
        for (int i = 0; i < array.length(); ++i) {
            try {
                JSONObject jsonObj = array.getJSONObject(i);
                if (jsonObj != null) {
                    double latitude = jsonObj.getDouble("latitude");
                    double longitude = jsonObj.getDouble("longitude");

                    Location location = new Location("Northwind");
                    location.setLatitude(latitude);
                    location.setLongitude(longitude);

                    // optString returns "" for a missing name, type or phone, so these fields
                    // never cause an entry to be dropped.
                    PublicOffice publicOffice = new PublicOffice(jsonObj.optString("name"),
                            location,
                            jsonObj.optString("type"),
                            jsonObj.optString("phone"));

                    publicOffices.add(publicOffice);
                }
            } catch (JSONException e) {
                // ignore
            }
        }

        return publicOffices;
    }
}
