/*
 * All work happens in onCreate, before any view exists: the arguments from createBundle pick a
 * circle and a place, which are resolved through CirclesManager, turned into a PlaceInfo and
 * handed on.
 */
package com.miritec.android.places.geofences;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.places.PlaceDetailsActivity;
import com.miritec.android.places.data.models.PlaceInfo;

/**
 * The place alerts screen that a place-alerts push opens in MainFragmentActivity. It hands the
 * place to PlaceDetailsActivity, which lists and saves each member's alerts, and closes its host.
 * A place that is not cached for the circle just closes the host.
 */
public class GeofenceAlertFragment extends Fragment {
    private static final String ARG_PLACE_ID = "GeofenceAlertFragment.ARG_PLACE_ID";
    private static final String ARG_CIRCLE_ID = "GeofenceAlertFragment.ARG_CIRCLE_ID";
    private static final String ARG_SHOW_UPSELL = "GeofenceAlertFragment.ARG_SHOW_UPSELL";

    /**
     * Arguments must be set on the fragment before it is created; without them onCreate does
     * nothing.
     */
    public static Bundle createBundle(String placeId, String circleId, boolean showUpsell) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PLACE_ID, placeId);
        bundle.putString(ARG_CIRCLE_ID, circleId);
        bundle.putBoolean(ARG_SHOW_UPSELL, showUpsell);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        Bundle args = getArguments();
        // Returns before finish, so without a host or arguments the host stays open.
        if (activity == null || args == null) {
            return;
        }
        String placeId = args.getString(ARG_PLACE_ID);
        String circleId = args.getString(ARG_CIRCLE_ID);
        Circle circle = CirclesManager.getInstance(activity).getCircle(circleId);
        // A missing circle is treated like a missing place.
        Place place = circle != null ? circle.getPlace(placeId) : null;
        if (place != null) {
            // A place with no specified address passes an empty string.
            String address = place.isAddressSpecified() ? place.getAddress() : "";
            // The place id fills both the first and the third slots.
            PlaceInfo placeInfo = new PlaceInfo(place.getPid(), "l", place.getPid(), place.getOwnerUserId(),
                    place.getName(), address, place.getLatitude(), place.getLongitude(), place.getRadius(),
                    "g", null, -1, null);
            startActivity(PlaceDetailsActivity.createIntent(activity, placeInfo, circleId));
        }
        // Reached on every path after the argument check, whether or not details were started.
        activity.finish();
    }
}
