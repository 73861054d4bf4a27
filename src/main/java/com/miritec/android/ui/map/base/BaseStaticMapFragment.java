/*
 * Map fragment that hands its lifecycle to a StaticMapManager built once the host activity exists.
 * onAttach keeps the host, and onActivityCreated builds the manager over the subclass's map view
 * and spinner and replays view creation. Resume, pause, destroy-view and low-memory are passed
 * straight on. Both centering overloads delegate to the same manager.
 */
package com.miritec.android.ui.map.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.widget.ProgressBar;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.shared.base.Life360Fragment;
import com.miritec.android.shared.base.MainFragmentActivity;

/**
 * Map Template Fragment
 */
public abstract class BaseStaticMapFragment extends Life360Fragment {

    private StaticMapManager mMapManager;

    public MainFragmentActivity mActivity;

    abstract protected MapView getMapView();

    abstract protected ProgressBar getMapSpinner();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainFragmentActivity or this cast throws ClassCastException.
        mActivity = (MainFragmentActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MapView mapView = getMapView();
        ProgressBar progressBar = getMapSpinner();
        // Built here because it needs the host kept in onAttach and the subclass's views; the
        // later callbacks assume this has already run.
        mMapManager = new StaticMapManager(mActivity, mapView, progressBar);
        mMapManager.pushOnCreateView(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapManager.pushOnResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapManager.pushOnPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMapManager.pushOnDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapManager.pushOnLowMemory();
    }

    /**
     * center the map on this point.
     */
    public void centerOnPoint(LatLng point, BitmapDescriptor image, Pair<Float, Float> imageAnchor) {
        mMapManager.centerOnPoint(point, image, imageAnchor);
    }

    /**
     * center the map on this point.
     */
    public void centerOnPoint(LatLng point, BitmapDescriptor image, Pair<Float, Float> imageAnchor, float radiusMeters, int strokeColor) {
        // Besides the marker and its anchor, takes a radius in meters and a stroke color, passed
        // unchanged to the manager.
        mMapManager.centerOnPoint(point, image, imageAnchor, radiusMeters, strokeColor);
    }

}
