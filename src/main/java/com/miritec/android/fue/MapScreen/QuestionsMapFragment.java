/*
 * Shows the map behind the first-use questions and moves it to the user's best known position.
 * getCurrentLocation tries the active member's location, then the app's last dispatched location,
 * then the newer of the system's network and GPS fixes. If none exist, it falls back to a blank
 * location. Its callers centre the map, set a marker mode, or update the position when a
 * circle-updated broadcast arrives.
 */
package com.miritec.android.fue.MapScreen;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.data.CircleStore;
import com.miritec.android.data.map.MapLocation;
import com.miritec.android.location.LocationDispatch;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.ui.map.base.L360MapFragment;
import com.miritec.android.ui.map.base.MapManager;

public class QuestionsMapFragment extends L360MapFragment {
    protected QuestionsMapManager mapManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView  = inflater.inflate(R.layout.fragment_map_frame, null);

        MapView mapView = (MapView) rootView.findViewById(R.id.map);
        // The manager is assigned before super.onCreateView runs, so getManager() returns it from
        // that call onward.
        mapManager = new QuestionsMapManager(getActivity(), mapView);

        super.onCreateView(inflater, container, savedInstanceState);

        mapView.getMap().getUiSettings().setMapToolbarEnabled(false);

        return rootView;
    }

    @Override
    public MapManager getManager() {
        return mapManager;
    }

    /**
     * Never returns null, because the last step creates an empty Location. The null checks in the
     * callers therefore always pass.
     */
    private MapLocation getCurrentLocation() {

        FamilyMember activeMember = CircleStore.getInstance(getActivity()).getActiveMember();
        Location location = null;
        if (activeMember != null && activeMember.getLocation() != null) {
            location = activeMember.getLocation();
        }

        if (location == null) {
            location = LocationDispatch.getLastLocation(mActivity);
        }

        if (location == null) {
            // fall back to the system's last known locations, preferring the newer one

            LocationManager lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
            Location networkLoc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location gpsLoc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            // When both system fixes exist, the one with the larger timestamp wins, and a tie
            // picks GPS. Otherwise whichever one is non-null is used, or null if neither exists.
            if (networkLoc != null && gpsLoc != null) {
                location = (networkLoc.getTime() > gpsLoc.getTime()) ? networkLoc : gpsLoc;
            } else {
                location = (networkLoc != null) ? networkLoc : gpsLoc;
            }
        }

        if (location == null) {
            // A freshly created Location has latitude and longitude 0, so with no fix at all the
            // map centres on 0,0.
            location = new Location("");
        }

        return new MapLocation(location);
    }

    public void centerOnCurrentLocation() {
        Location lastLocation = getCurrentLocation();

        if (lastLocation != null) {
            mapManager.centerOn(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
        }
    }

    public void showQuestionOverlay(int marker) {
        Location lastLocation = getCurrentLocation();

        if (lastLocation != null) {
            mapManager.centerOn(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
            // The map is centred first and the marker mode is set afterwards.
            mapManager.setMarkerMode(marker);
        }
    }

    @Override
    protected void invalidateData(Intent data) {
        Location lastLocation = getCurrentLocation();
        if (lastLocation != null) {
            mapManager.updatePosition(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
        }
    }

    @Override
    protected String[] getActionListenerList() {
        // This subscription makes invalidateData run when the circle-updated action is received,
        // moving the map position to the refreshed location.
        return new String[]{".CustomIntent.ACTION_CIRCLE_UPDATED"};
    }
}
