/*
 * Owns the map and a list of MapLayers, and drives the layers through the host's lifecycle once
 * the map is ready. Lifecycle calls and layers added through queueLayer share one FIFO queue.
 * Nothing in it is delivered until the async map callback has stored and configured the map, so
 * layers queued early still see each lifecycle step in order. The listeners set in configureMap
 * pass map events to the layers in the order they were added. Subclasses set up in onInitialize,
 * which runs before the first lifecycle event of each create-destroy cycle reaches the layers.
 */
package com.miritec.android.map.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.utils.ConnectivityUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public abstract class MapManager implements
        GoogleMap.OnCameraChangeListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMarkerClickListener{

    /**
     * These values travel through the event queue; onPreCreate is only the starting value before
     * any event has been dispatched.
     */
    public enum ManagerLifecycle{
        onPreCreate,
        onCreated,
        onResumed,
        onPaused,
        onDestroyed
    }

    /**
     * Reset on destroy so that a later create cycle calls onInitialize again.
     */
    protected boolean initialized = false;

    protected final FragmentActivity activity;
    protected final CirclesManager sessionManager;
    protected final UserManager coreManager;

    protected final MapView mapView;
    protected GoogleMap map;
    /**
     * True only for the MapView constructor; only then are lifecycle calls forwarded to mapView,
     * while a SupportMapFragment gets no such calls from this class.
     */
    private final boolean usesMapView;

    private final OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Only the first map handed over is kept; a repeated callback is ignored, so listeners
            // are not configured twice.
            if(map == null) {
                map = googleMap;
                configureMap();
            }
        }
    };

    private final List<MapLayer> layers;

    private ManagerLifecycle lifecycle = ManagerLifecycle.onPreCreate;

    /**
     * Holds ManagerLifecycle values and MapLayer objects together; dispatchEvent tells them apart
     * by type.
     */
    private final Queue<Object> pendingEvents = new LinkedList<>();

    /**
     * Stored so that padding set before the map exists can be applied in configureMap.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public MapManager(FragmentActivity activity, MapView mapView) {
        this.activity = activity;
        sessionManager = CirclesManager.getInstance(activity);
        coreManager = UserManager.getInstance(activity);
        layers = new ArrayList<>();
        this.mapView = mapView;
        usesMapView = true;
        this.mapView.getMapAsync(mapReadyCallback);
    }

    public MapManager(FragmentActivity activity, SupportMapFragment mapFragment) {
        this.activity = activity;
        sessionManager = CirclesManager.getInstance(activity);
        coreManager = UserManager.getInstance(activity);
        layers = new ArrayList<>();
        mapView = null;
        usesMapView = false;
        mapFragment.getMapAsync(mapReadyCallback);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        if (map != null) {
            map.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }
    
    public void onCreate2(android.os.Bundle bundle){
        if(usesMapView) {
            // A NullPointerException from MapView.onCreate is caught and shown to the user as a
            // storage message instead of ending the screen.
            try {
                mapView.onCreate(bundle);
            } catch (NullPointerException e) {
                ConnectivityUtils.showMessage(activity, activity.getResources().getString(R.string.external_sd_card_missing_or_corrupted_please_reformat));
            }
        }
        // The event is queued rather than sent, so it waits if the map is not ready yet.
        pendingEvents.add(ManagerLifecycle.onCreated);
        dispatchPendingEvents();
    }

    public void onResume2(){
        if(usesMapView) {
            mapView.onResume();
        }
        pendingEvents.add(ManagerLifecycle.onResumed);
        dispatchPendingEvents();
    }

    public void onPause() {
        if(usesMapView) {
            mapView.onPause();
        }
        pendingEvents.add(ManagerLifecycle.onPaused);
        dispatchPendingEvents();
    }

    public void onDestroy3(){
        if(usesMapView) {
            mapView.onDestroy();
        }
        pendingEvents.add(ManagerLifecycle.onDestroyed);
        dispatchPendingEvents();
    }

    /**
     * Only forwarded to a MapView; layers get no event for low memory.
     */
    public void onLowMemory(){
        if(usesMapView) {
            mapView.onLowMemory();
        }
    }

    private void dispatchPendingEvents(){
        // Without a map nothing is sent and events stay queued for configureMap to drain. Queue
        // order holds: if a layer is queued between onCreated and onResumed, addLayer gives it
        // onCreate, then the onResumed event registers its receivers.
        if(map != null){
            while (pendingEvents.size() > 0){
                dispatchEvent(pendingEvents.remove());
            }
        }
    }

    private void dispatchEvent(Object event){
        // Null entries are skipped, and anything that is neither a lifecycle value nor a layer is
        // dropped.
        if(event == null){
            return;
        }
        if(event instanceof ManagerLifecycle){
            dispatchLifecycle((ManagerLifecycle) event);
        }else if(event instanceof MapLayer){
            addLayer((MapLayer) event);
        }
    }

    private void configureMap(){
        if(map != null) {
            map.setOnMarkerClickListener(this);
            map.setOnInfoWindowClickListener(this);
            map.setOnMapLongClickListener(this);
            map.setOnMapClickListener(this);
            map.setOnCameraChangeListener(this);
            map.setInfoWindowAdapter(infoWindowAdapter);
            map.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            UiSettings uiSettings = map.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(false);

            // Without the mapEnhancements feature the compass, rotation and tilt are turned off,
            // so the map stays north-up and flat.
            if(!Features.isEnabledForActiveCircle(activity, "mapEnhancements")){
                uiSettings.setCompassEnabled(false);
                uiSettings.setRotateGesturesEnabled(false);
                uiSettings.setTiltGesturesEnabled(false);
            }

            // The map is set now, so events queued before it loaded are delivered.
            dispatchPendingEvents();
        }
    }

    private void dispatchLifecycle(ManagerLifecycle newState){
        // onInitialize runs once per create-destroy cycle, before any layer sees that cycle's
        // first event.
        if(!initialized){
            initialized = true;
            onInitialize();
        }
        for (MapLayer layer : layers) {
            switch (newState){
                case onCreated:
                    layer.onCreate();
                    break;
                case onResumed:
                    layer.registerReceivers();
                    break;
                case onPaused:
                    layer.unregisterReceivers();
                    break;
                case onDestroyed:
                    layer.onDestroy();
                    break;
            }
        }
        // The state is recorded after the layers are notified, so addLayer can bring later layers
        // up to it.
        lifecycle = newState;

        if(newState == ManagerLifecycle.onDestroyed){
            // Cleared after the layers get onDestroy, so the next onCreated starts a fresh cycle
            // with onInitialize.
            initialized = false;
        }
    }

    private void addLayer(MapLayer layer){
        layers.add(layer);
        // A layer added before any lifecycle event gets no calls here; it receives each event as
        // it is dispatched.
        if(lifecycle != ManagerLifecycle.onPreCreate){
            // bring a late-added layer up to the current lifecycle state
            switch (lifecycle){
                case onCreated:
                    layer.onCreate();
                    break;
                case onResumed:
                    layer.onCreate();
                    layer.registerReceivers();
                    break;
                // A paused state replays create, register and unregister so the new layer matches
                // the others; the onDestroyed state has no case, so a layer added after destroy
                // gets no calls.
                case onPaused:
                    layer.onCreate();
                    layer.registerReceivers();
                    layer.unregisterReceivers();
                    break;
            }
        }
    }

    /**
     * Layers go through the queue so they keep their place relative to pending lifecycle events
     * and wait for the map.
     */
    protected void queueLayer(MapLayer layer){
        pendingEvents.add(layer);
        dispatchPendingEvents();
    }

    final GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            // The first layer returning a view wins; if none does, returning null lets the map
            // fall back to getInfoContents and its default window.
            for (MapLayer layer : layers) {
                View view = layer.getInfoWindowView(marker);
                if(view != null){
                    return view;
                }
            }
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Stops at the first layer that consumes the click; returning false leaves the map's
        // default marker handling in place.
        for (MapLayer layer : layers) {
            if(layer.onMarkerClick(marker)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        for (MapLayer layer : layers) {
            // Tapping an info window goes to onMarkerClicked, not onMarkerClick, and stops at the
            // first layer that handles it.
            if(layer.onMarkerClicked(marker)){
                break;
            }
        }
    }

    @Override
    public void onMapClick(LatLng position) {
        for (MapLayer layer : layers) {
        }
    }

    @Override
    public void onMapLongClick(LatLng position) {
        // Unlike the click handlers, every layer gets each long press and camera change; no layer
        // can consume them.
        for (MapLayer layer : layers) {
            layer.onMapLongPress(position);
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        for (MapLayer layer : layers) {
            layer.onCameraChanged(position);
        }
    }

    /**
     * Called when the first lifecycle event of a cycle is dispatched, after the map is ready and
     * before any layer receives that event.
     */
    public abstract void onInitialize();
}
