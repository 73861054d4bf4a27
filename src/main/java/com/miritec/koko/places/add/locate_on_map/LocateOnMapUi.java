/*
 * Contract the presenter reads from the map view: next-button and options-click streams, the
 * camera center at the last idle, whether a gesture moved the camera, and map snapshots.
 */
package com.miritec.koko.places.add.locate_on_map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.koko.map.map_with_options.MapView2;

import io.reactivex.Observable;

public interface LocateOnMapUi extends MapView2 {

    Observable<Object> getNextButtonObservable();

    boolean isMovedByUser();

    LatLng getCenterMapLocation();

    Observable<Boolean> getMapOptionsClickedObservable();

    @Override
    void takeSnapshot(GoogleMap.SnapshotReadyCallback callback);
}
