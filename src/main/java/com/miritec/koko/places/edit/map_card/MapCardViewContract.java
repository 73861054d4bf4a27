/*
 * View operations the map delegate forwards to: move the map to a place with a radius and flag,
 * take a snapshot, and expose radius, centre and options-click streams.
 */
package com.miritec.koko.places.edit.map_card;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.koko.map.map_with_options.MapView2;

import io.reactivex.Observable;

public interface MapCardViewContract extends MapView2 {
    void moveMapTo(LatLng latLng, Float radius, boolean isPlaceInCircle);

    Observable<Float> getRadiusValueObserver();

    Observable<LatLng> getChangedPlaceCoordinateObservable();

    @Override
    void takeSnapshot(GoogleMap.SnapshotReadyCallback snapshotReadyCallback);

    Observable<Boolean> getMapOptionsClickedObservable();
}
