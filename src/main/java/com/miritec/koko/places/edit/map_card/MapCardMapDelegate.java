/*
 * Sits between the presenter and whichever MapCardViewContract is currently attached, forwarding
 * map commands to it and handing out its event streams. Every method reads getView() at call time,
 * so commands sent while no view is attached are dropped and the stream getters fall back to an
 * empty Observable that completes at once. Anyone who subscribes before a view attaches therefore
 * never receives that view's events.
 */
package com.miritec.koko.places.edit.map_card;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.koko.map.map_with_options.MapViewPresenter;

import io.reactivex.Observable;

public class MapCardMapDelegate<T extends MapCardViewContract> extends MapViewPresenter<T> {

    /**
     * The lifecycle overrides only call the superclass and add no behaviour of their own.
     */
    @Override
    protected void onViewDetached(T view) {
        super.onViewDetached(view);
    }

    @Override
    protected void onViewStart(T view) {
        super.onViewStart(view);
    }

    @Override
    protected void onViewStop(T view) {
        super.onViewStop(view);
    }

    @Override
    protected void onViewAttached(T view) {
        super.onViewAttached(view);
    }

    public void moveMapTo(LatLng latLng, Float radius, boolean isPlaceInCircle) {
        T view = getView();
        if (view != null) {
            view.moveMapTo(latLng, radius, isPlaceInCircle);
        }
    }

    /**
     * With no view attached the snapshot callback is never invoked, so callers must not wait on it
     * unconditionally.
     */
    public void takeSnapshot(GoogleMap.SnapshotReadyCallback snapshotReadyCallback) {
        T view = getView();
        if (view != null) {
            view.takeSnapshot(snapshotReadyCallback);
        }
    }

    public Observable<Float> getRadiusValueObserver() {
        T view = getView();

        // With no view attached, callers get Observable.d() rather than the stream of a view attached
        // later.
        if (view != null) {
            return view.getRadiusValueObserver();
        } else {
            return Observable.empty();
        }
    }

    public Observable<LatLng> getChangedPlaceCoordinateObservable() {
        T view = getView();

        if (view != null) {
            return view.getChangedPlaceCoordinateObservable();
        } else {
            return Observable.empty();
        }
    }

    public Observable<Boolean> getMapOptionsClickedObservable() {
        T view = getView();

        if (view != null) {
            return view.getMapOptionsClickedObservable();
        } else {
            return Observable.empty();
        }
    }
}
