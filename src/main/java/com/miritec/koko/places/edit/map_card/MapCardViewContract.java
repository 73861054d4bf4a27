package com.miritec.koko.places.edit.map_card;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.koko.map.map_with_options.MapView2;

import io.reactivex.r;

/**
 * View operations the map delegate forwards to. MapCardView implements them.
 */
public interface MapCardViewContract extends MapView2 {
    /**
     * isPlaceInCircle carries the presenter's canManagePlace result.
     */
    void moveMapTo(LatLng latLng, Float radius, boolean isPlaceInCircle);

    r<Float> getRadiusValueObserver();

    r<LatLng> getChangedPlaceCoordinateObservable();

    @Override
    void takeSnapshot(GoogleMap.SnapshotReadyCallback snapshotReadyCallback);

    r<Boolean> getMapOptionsClickedObservable();
}
