/*
 * A map layer that moves the camera to one point at a fixed zoom when the layer is created. It
 * turns on the my-location dot only if fine location permission is granted. The target may be
 * given up front or left null. When it is null, onCreate fills it from wherever the camera already
 * points, so the move only changes the zoom. The remaining hooks return no actions and no info
 * window, and they do not consume marker clicks.
 */
package com.miritec.android.driver_behavior.ui;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.miritec.android.map.base.MapLayer;
import com.miritec.utils360.PermissionChecker;

public class CrashCameraManager extends MapLayer {

    /**
     * Not final, because onCreate replaces a null target with the camera's current one.
     */
    private LatLng target;
    private final float zoom;

    public CrashCameraManager(FragmentActivity activity, GoogleMap map, LatLng target, float zoom) {
        super(activity, map);

        // If target is null the camera's current target is used.
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The Maps SDK throws a SecurityException when the my-location layer is enabled without
        // this permission, so the layer is skipped rather than requested here.
        if (PermissionChecker.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            map.setMyLocationEnabled(true);
        }

        CameraPosition position = map.getCameraPosition();
        if (target == null) target = position.target;

        // The move is instant, with no animation. When the target came from the current camera
        // position, a zoom of 16 simply zooms in place.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(target, zoom);
        map.moveCamera(cameraUpdate);
    }

    @Override
    protected String[] getSecondaryActions() {
        return new String[0];
    }

    @Override
    protected String[] getPrimaryActions() {
        return new String[0];
    }

    @Override
    protected void onPrimaryReceive(Intent intent) {

    }

    @Override
    protected void onSecondaryReceive(Intent intent) {

    }

    @Override
    public void onCameraChanged(CameraPosition position) {
        LatLng cameraTarget = position.target;
        if (cameraTarget.longitude == 0 && cameraTarget.latitude == 0) return;
    }

    @Override
    public boolean onMarkerClicked(Marker marker) {
        return false;
    }

    @Override
    public View getInfoWindowView(Marker marker){
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker){
        return false;
    }

}
