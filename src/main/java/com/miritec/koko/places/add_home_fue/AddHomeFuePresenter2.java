/*
 * Thin view-facing layer for the add-home map screen that forwards calls to the attached
 * AddHomeFueView2 and exposes the view's input streams. Each view-forwarding method first reads
 * getView(). When no view is attached, commands do nothing, stream getters return an empty
 * Observable that completes at once, and lookupAddress returns null. The one path that skips the
 * view, onDone, goes to the interactor given through setInteractor; the router's constructor makes
 * that call, so it must happen before onDone is used.
 */
package com.miritec.koko.places.add_home_fue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.map.map_with_options.MapViewPresenter;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class AddHomeFuePresenter2<T extends AddHomeFueView2> extends MapViewPresenter<T> {

    /**
     * Stays null until setInteractor runs; calling onDone before then throws a
     * NullPointerException.
     */
    private AddHomeFuePresenter<AddHomeFueRouter> interactor;

    public void setInteractor(AddHomeFuePresenter<AddHomeFueRouter> interactor) {
        this.interactor = interactor;
    }

    public void moveMapTo(LatLng latLng, Float radius) {
        AddHomeFueView2 view = getView();
        if (view != null) {
            view.moveMapTo(latLng, radius);
        }
    }

    /**
     * A caller that subscribes before a view attaches gets an empty stream that completes at once
     * and never sees later view events, so it must subscribe again after attachment.
     */
    public Observable<Boolean> getMapOptionsClickedObservable() {
        AddHomeFueView2 view = getView();
        if (view != null) {
            return view.getMapOptionsClickedObservable();
        }
        return Observable.empty();
    }

    public Observable<LatLng> getCurrentUserLocationObservable() {
        AddHomeFueView2 view = getView();
        if (view != null) {
            return view.getCurrentUserLocationObservable();
        }
        return Observable.empty();
    }

    public Observable<LatLng> getChangedPlaceCoordinateObservable() {
        AddHomeFueView2 view = getView();
        if (view != null) {
            return view.getChangedPlaceCoordinateObservable();
        }
        return Observable.empty();
    }

    public Observable<Float> getRadiusValueObservable() {
        AddHomeFueView2 view = getView();
        if (view != null) {
            return view.getRadiusValueObservable();
        }
        return Observable.empty();
    }

    public Observable<String> getPlaceNameChangedObservable() {
        AddHomeFueView2 view = getView();
        if (view != null) {
            return view.getPlaceNameChangedObservable();
        }
        return Observable.empty();
    }

    public Observable<Object> getAddressClickObservable() {
        AddHomeFueView2 view = getView();
        if (view != null) {
            return view.getAddressClickObservable();
        }
        return Observable.empty();
    }

    public Observable<Object> getCurrentUserLocationClickObservable() {
        AddHomeFueView2 view = getView();
        if (view != null) {
            return view.getCurrentUserLocationClickObservable();
        }
        return Observable.empty();
    }

    public void setAddress(String address) {
        AddHomeFueView2 view = getView();
        if (view != null) {
            view.setAddress(address);
        }
    }

    /**
     * Goes straight to the interactor without checking for an attached view.
     */
    public void onDone() {
        interactor.events();
    }

    public void showAddressSearch() {
        AddHomeFueView2 view = getView();
        if (view != null) {
            view.showAddressSearch();
        }
    }

    public void takeSnapshot(GoogleMap.SnapshotReadyCallback callback) {
        AddHomeFueView2 view = getView();
        if (view != null) {
            view.takeSnapshot(callback);
        }
    }

    /**
     * Returns null both when no view is attached and when the view itself returns null, so callers
     * cannot tell the two cases apart.
     */
    public String lookupAddress(String input) {
        AddHomeFueView2 view = getView();
        if (view != null) {
            return view.lookupAddress(input);
        }
        return null;
    }

    /**
     * Forwards to the view's own onDone. The presenter's onDone is a separate path that goes to
     * the interactor.
     */
    public void handleBack() {
        AddHomeFueView2 view = getView();
        if (view != null) {
            view.onDone();
        }
    }

    public void showDialog(Consumer<KokoDialog> dialogConsumer) {
        AddHomeFueView2 view = getView();
        if (view != null) {
            view.showDialog(dialogConsumer);
        }
    }
}
