/*
 * Map fragment shown behind the question flow: it builds a MapController, returns it to the base
 * class as the map manager, and centers or refreshes the map on the user's position. That position
 * comes from getCurrentLocation, which tries the user's own circle member first, then the last
 * dispatched location, then the newest last-known fix from the platform providers.
 */
package com.miritec.android.first_user_experience.map_screen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.first_user_experience.login_screens.AccountNavigation;
import com.miritec.android.location.LocationDispatch;
import com.miritec.android.map.base.MapFragment2;
import com.miritec.android.map.base.MapManager;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.shared.utils.Logger;

public class QuestionsMapFragment extends MapFragment2 {

    /**
     * Created in onCreateView and returned by getMapManager; it is null until the view has been
     * created.
     */
    protected MapController mapController;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout containing the MapView
        View v = inflater.inflate(R.layout.fragment_map_frame, null);

        MapView mapView = (MapView) v.findViewById(R.id.map);
        // Created before super.onCreateView runs, so getMapManager() already returns it during
        // that call.
        mapController = new MapController(getActivity(), mapView);

        super.onCreateView(inflater, container, savedInstanceState);

        // Disables the map toolbar once the map is ready. A NullPointerException during this setup
        // is treated as a map that failed to initialize and is handed to
        // AccountNavigation.handleMapFailure.
        try {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                }
            });

        } catch (NullPointerException e) {
            Logger.warn(QuestionsMapFragment.class.getCanonicalName(), "Failed to initialize the map.");
            AccountNavigation.handleMapFailure((Activity) mActivity);
        }

        return v;

    }

    @Override
    public MapManager getMapManager() {
        return mapController;
    }

    // region Helpers

    private MapLocation getCurrentLocation() {

        MapLocation destination;
        Location location;
        FamilyMember me = CirclesManager.getInstance(getActivity()).getMeFamilyMember();
        // The user's own circle member location comes first. The platform providers are asked only
        // when both that location and the dispatched last location are missing and fine-location
        // permission is granted.
        if (me != null && me.getLocation() != null) {
            destination = me.getLocation();
        } else {

            // Else get most recent location from Location provider
            location = LocationDispatch.getLastLocation(mActivity);

            if (location == null && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationManager mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
                Location networkLoc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                Location gpsLoc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                // The newer fix wins by timestamp: network at 5000 ms against GPS at 4000 ms picks
                // network, and equal times pick GPS.
                if (networkLoc != null && gpsLoc != null) {
                    location = networkLoc.getTime() > gpsLoc.getTime() ? networkLoc : gpsLoc;
                } else if (networkLoc != null) {
                    location = networkLoc;
                } else {
                    location = gpsLoc;
                }
            }

            // With no fix at all, a blank Location is used, so this method never returns null and
            // the callers' null checks never skip.
            if (location == null) {
                location = new Location("");
            }

            // Construct my location
            destination = new MapLocation(location);

        }

        return destination;
    }

    /**
     * Centers the map on the current location.
     */
    public void centerOnCurrentLocation() {

        MapLocation currentLocation = getCurrentLocation();

        if (currentLocation != null) {
            LatLng myLocation = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            mapController.centerOn(myLocation);
        }
    }


    /**
     * Override of the base-class hook. It reads the same location as centerOnCurrentLocation but
     * passes it to refreshLocation instead of centerOn.
     */
    @Override
    protected void invalidateData(Intent intent) {

        // Refresh the map with the current location.
        MapLocation currentLocation = getCurrentLocation();
        if (currentLocation != null) {
            LatLng myLocation = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            mapController.refreshLocation(myLocation);
        }
    }

    /**
     * Lists a single action string for the base class: the circle-updated action.
     */
    @Override
    protected String[] getActionListenerList() {
        return new String[] {
                ".CustomIntent.ACTION_CIRCLE_UPDATED"
        };
    }


    // endregion Helpers
}
