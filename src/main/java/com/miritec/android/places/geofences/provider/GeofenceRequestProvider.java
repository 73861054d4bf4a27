/*
 * Turns content URIs under the package's ".GeofenceRequests" authority into network calls for
 * place alert data. A UriMatcher maps three paths to codes 2, 3 and 4. getEntry matches the
 * incoming URI and builds the matching Retrofit call from its query parameters. The call is
 * returned to the HttpResponseProvider base without being executed. A path that does not match is
 * logged and gives null.
 */
package com.miritec.android.places.geofences.provider;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.httpcache.HttpResponseProvider;
import com.miritec.android.shared.utils.L360Log;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class GeofenceRequestProvider extends HttpResponseProvider {

    private UriMatcher uriMatcher;

    public static UriMatcher buildUriMatcher(Context context) {
        String authority = context.getPackageName() + ".GeofenceRequests";
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "all_gf_alerts", 2);
        matcher.addURI(authority, "gf_alerts", 3);
        matcher.addURI(authority, "gf_violation", 4);
        return matcher;
    }

    /**
     * Base URI for this provider; adding one of the matcher's paths to it selects a case in
     * getEntry.
     */
    public static Uri buildContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() +
                ".GeofenceRequests");
    }

    /**
     * Despite its name, this only builds the matcher on first use, from the provider's context,
     * and caches it.
     */
    public UriMatcher openDatabase() {
        if (uriMatcher == null) {
            uriMatcher = buildUriMatcher(getContext());
        }

        return uriMatcher;
    }

    @Override
    public Call<ResponseBody> getEntry(Uri uri) {
        // Read for every case; if the parameter is missing, null is passed on to the call.
        String circleId = uri.getQueryParameter("circle_id");
        switch (openDatabase().match(uri)) {
            case 2:
                return Life360Platform.getInterface(getContext()).getAllPlaceAlertsRaw(circleId);
            case 3:
                String placeId = uri.getQueryParameter("place_id");
                return Life360Platform.getInterface(getContext()).getPlaceAlerts(circleId, placeId);
            case 4:
                // The violation id is sent both as the call's id argument and as a "violation_id"
                // entry in the parameter map.
                String alertId = uri.getQueryParameter("violation_id");
                Map<String, String> params = new HashMap<>();
                params.put("violation_id", alertId);
                return Life360Platform.getInterface(getContext()).postPlaceViolation(alertId, params);
            default:
                L360Log.logError("GeofenceRequestProvider", "uri=" + uri.toString() + " matches none");
                return null;
        }
    }
}
