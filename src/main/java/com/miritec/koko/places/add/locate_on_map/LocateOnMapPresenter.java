/*
 * Relays the locate screen's queries and click streams to whatever view is attached. When none is,
 * it falls back to empty streams, null, false or no action.
 */
package com.miritec.koko.places.add.locate_on_map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.koko.map.map_with_options.MapViewPresenter;

import io.reactivex.Observable;

public class LocateOnMapPresenter<T extends LocateOnMapUi> extends MapViewPresenter<T> {

    /**
     * Set by LocateOnMapRouter's constructor.
     */
    private LocateOnMapInteractor<LocateOnMapRouter> interactor;

    public void setInteractor(LocateOnMapInteractor<LocateOnMapRouter> interactor) {
        this.interactor = interactor;
    }


    public Observable<Boolean> getMapOptionsClicks() {
        LocateOnMapUi view = getView();
        if (view != null) {
            return view.getMapOptionsClickedObservable();
        }
        // An empty stream completes at once, so a subscription made with no view never sees
        // clicks, even after a view attaches; callers must subscribe again.
        return Observable.empty();
    }

    public Observable<Object> getNextClicks() {
        LocateOnMapUi view = getView();
        if (view != null) {
            return view.getNextButtonObservable();
        }
        return Observable.empty();
    }

    public LatLng getCenterLatLng() {
        LocateOnMapUi view = getView();
        if (view != null) {
            return view.getCenterMapLocation();
        }
        // The interactor treats null as nothing to save.
        return null;
    }

    public boolean isMovedByUser() {
        LocateOnMapUi view = getView();
        if (view != null) {
            return view.isMovedByUser();
        }
        // Without a view, a move counts as not done by the user, which selects the
        // current-location analytics value.
        return false;
    }

    public void takeSnapshot(GoogleMap.SnapshotReadyCallback callback) {
        LocateOnMapUi view = getView();
        if (view != null) {
            // With no view, the callback is not invoked at all.
            view.takeSnapshot(callback);
        }
    }
}
