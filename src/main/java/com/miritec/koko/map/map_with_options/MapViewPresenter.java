/*
 * Holds the current view as an Optional in a BehaviorSubject and builds the map-ready and camera
 * streams from the first view present in it. View lifecycle events are forwarded to the
 * MapOptionsPresenter: attach goes to onStart, detach to onStop, create to onCreate and destroy to
 * onPause. The presenter field must be set before any of these callbacks.
 */
package com.miritec.koko.map.map_with_options;

import com.miritec.koko.map.places.camera.CameraState;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.utils360.Optional;

import io.reactivex.Observable;
import io.reactivex.Single;

public abstract class MapViewPresenter<V extends MapView2> extends LifecyclePresenter<V> {

    protected MapOptionsPresenter presenter;
    /**
     * A BehaviorSubject replays its latest value, so streams subscribed after the view attached
     * still receive it.
     */
    protected final io.reactivex.subjects.Subject<Optional<V>> stateSubject = io.reactivex.subjects.BehaviorSubject.create();
    /**
     * The field initializer runs createMapReady after stateSubject is set only because
     * stateSubject is declared above. A subclass override of createMapReady runs before the
     * subclass's own fields are initialized.
     */
    protected Single<Boolean> mapReady = createMapReady();

    protected MapViewPresenter() {
        // Default constructor
    }

    protected Single<Boolean> createMapReady() {
        // cache subscribes to the view's ready Single once and replays its result to every later
        // subscriber.
        return stateSubject.compose(Optional.OptionalTransformer.<V>create())
            .firstElement()
            .flatMapSingle(MapView2::getMapReadyObservable)
            .cache();
    }

    protected void onViewAttached(V view) {
        // The view is emitted before onStart, so the camera subscription made there can bind to
        // this view.
        stateSubject.onNext(Optional.of(view));
        presenter.onStart();
    }

    protected void onViewDetached(V view) {
        stateSubject.onNext(Optional.<V>empty());
        presenter.onStop();
        dispose();
    }

    /**
     * Creation maps to the interactor's onCreate, and destruction maps to its onPause.
     */
    protected void onCreate(V view) {
        presenter.onCreate();
    }

    protected void onDestroy(V view) {
        super.onViewStop(view);
        presenter.onPause();
    }

    public void requestMapOptions() {
        presenter.requestOptions();
    }

    public void setMapMode(int mode) {
        if (getView() != null) {
            ((MapView2) getView()).setMapMode(mode);
        }
    }

    public Single<Object> mapReadyObservable() {
        return mapReady.cast(Object.class);
    }

    public Observable<CameraState> cameraChangeObservable() {
        // firstElement binds only to the first view seen. hide keeps callers from seeing the
        // underlying stream type.
        return stateSubject.compose(Optional.OptionalTransformer.<V>create())
                .firstElement()
                .flatMapObservable(MapView2::getCameraChangeObservable)
                .hide();
    }
}
