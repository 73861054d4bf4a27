/*
 * A map layer that centres the camera on one location and marks that spot with the given icon and
 * a filled circle of the given radius. onCreate does all the work once and fills in a missing
 * location from the camera's current target. The remaining hooks do nothing or return false, null
 * or empty arrays.
 */
package com.miritec.android.map.profile_v2;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.miritec.android.map.base.MapLayer;
import com.miritec.utils360.PermissionChecker;

public class PlaceMarkerMapManager extends MapLayer {

    public PlaceMarkerMapManager(FragmentActivity activity, GoogleMap map, LatLng location, float radius, float zoom, BitmapDescriptor icon) {
        super(activity, map);
        this.location = location;
        this.radius = radius;
        this.zoom = zoom;
        this.icon = icon;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The my-location layer is turned on only when fine or coarse location permission is held,
        // since the Maps SDK rejects it without either.
        if (PermissionChecker.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ||
                PermissionChecker.hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            map.setMyLocationEnabled(true);
        }

        CameraPosition position = map.getCameraPosition();
        // A null location falls back to where the camera already points, so the marker and circle
        // are drawn there.
        if (location == null) {
            location = position.target;
        }

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, zoom);
        map.moveCamera(cameraUpdate);

        MarkerOptions markerOptions = new MarkerOptions();
        // Anchoring at 0.5, 0.5 puts the middle of the icon on the location instead of its bottom
        // edge.
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.icon(icon);
        markerOptions.position(location);
        map.addMarker(markerOptions);

        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(location);
        circleOptions.fillColor(activity.getResources().getColor(R.color.grape_primary_15_transp));
        // The radius is in meters, as CircleOptions defines it, and a stroke width of 0 leaves
        // only the fill.
        circleOptions.radius(radius);
        circleOptions.strokeWidth(0);
        map.addCircle(circleOptions);
    }

    @Override
    public void onCameraChanged(CameraPosition cameraPosition) {

    }

    @Override
    protected String[] getPrimaryActions() {
        return new String[0];
    }

    @Override
    protected String[] getSecondaryActions() {
        return new String[0];
    }

    @Override
    public boolean onMarkerClicked(Marker marker) {
        return false;
    }

    @Override
    public View getInfoWindowView(Marker marker) {
        return null;
    }

    @Override
    protected void onPrimaryReceive(Intent intent) {

    }

    @Override
    protected void onSecondaryReceive(Intent intent) {

    }

    private final float zoom;
    private final float radius;
    private LatLng location;
    private BitmapDescriptor icon;

    @Override
    public boolean onMarkerClick(Marker arg0) {
        return false;
    }


}
