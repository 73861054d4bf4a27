package com.miritec.android.first_user_experience.map_screen;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.miritec.android.map.base.MapManager;

/**
 * Map of the questions screen: one marker at the user's position. A position given before the map
 * is ready is kept and applied once it is.
 */
public class MapController extends MapManager {

    private static final float ZOOM = 15f;

    private LatLng position;
    private boolean centerPending;
    private Marker marker;

    public MapController(FragmentActivity activity, MapView mapView) {
        super(activity, mapView);
    }

    @Override
    public void onInitialize() {
        if (position != null) {
            showPosition(centerPending);
        }
    }

    /**
     * Moves the marker to the position and the camera onto it.
     */
    public void centerOn(LatLng latLng) {
        position = latLng;
        centerPending = true;
        showPosition(true);
    }

    /**
     * Moves the marker to the position and leaves the camera where it is.
     */
    public void refreshLocation(LatLng latLng) {
        position = latLng;
        showPosition(false);
    }

    private void showPosition(boolean center) {
        if (map == null) {
            return;
        }
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().position(position));
        } else {
            marker.setPosition(position);
        }
        if (center) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM));
            centerPending = false;
        }
    }
}
