/*
 * Contract for a map view: capture a snapshot, set the display mode, report readiness once through
 * a Single, and stream camera changes. MapViewPresenter reads the last two from the first attached
 * view.
 */
package com.miritec.koko.map.map_with_options;

import com.google.android.gms.maps.GoogleMap;
import com.miritec.koko.map.places.camera.CameraState;
import com.miritec.kokocore.mvp.MvpView;

import io.reactivex.Observable;
import io.reactivex.Single;

public interface MapView2 extends MvpView {
    void takeSnapshot(GoogleMap.SnapshotReadyCallback callback);
    void setMapMode(int mode);
    Single<Boolean> getMapReadyObservable();
    Observable<CameraState> getCameraChangeObservable();
}
