/*
 * Drives the map card: on start it loads the circle's first place and the circle, moves the map to
 * that place with its radius and a flag from PlaceAdminChecker, then follows later place emissions
 * to recentre the map. It also listens to the view's radius, centre and options streams through
 * the shared delegate, keeping the latest radius and republishing centre changes through events().
 * Those streams are live only if a view is attached to the delegate when onStart runs, and onStop
 * drops the place subscription and the screenshot callback.
 */
package com.miritec.koko.places.edit.map_card;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.map.map_with_options.MapOptionsPresenter;
import com.miritec.koko.places.edit.PlaceAdminChecker;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.DisposableUtils;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

public class MapCardPresenter<T extends MapCardRouter> extends MapOptionsPresenter<T>
        implements ShakeFeedbackManager.ScreenshotCallback {
    private final String circleId;
    private final PlaceRepository placeRepository;
    private final Observable<CircleEntity> circleObservable;
    private final String placeId;
    private final MapCardMapDelegate<MapCardViewContract> mapDelegate;
    private final PublishSubject<LatLng> coordinateSubject;
    private final ShakeFeedbackManager shakeFeedbackManager;
    /**
     * Set from outside through setPlaceObservable; it has to be set before updateMap or the next
     * onStart, since subscribePlaceUpdates reads it only then.
     */
    private Observable<PlaceEntity> placeObservable;
    /**
     * Kept apart from addDisposable so a resubscribe can dispose just the previous place
     * subscription.
     */
    private io.reactivex.disposables.Disposable placeDisposable;
    private PlaceEntity place;
    /**
     * Stays -1.0 until updateMap copies the place's radius or the view emits a radius value.
     */
    private Float radius = -1.0F;
    private boolean isPlaceInCircle;
    private PlaceEntity updatedPlace;

    public void setPlaceObservable(Observable<PlaceEntity> place) {
        this.placeObservable = place;
    }

    public Float getRadius() {
        return this.radius;
    }

    protected MapCardPresenter(Scheduler ioScheduler, Scheduler uiScheduler,
                               MapCardMapDelegate<MapCardViewContract> mapDelegate, EventBus core,
                               Context context, String circleId, PlaceRepository placeRepository,
                               Observable<CircleEntity> circleObservable, String placeId, ShakeFeedbackManager shakeFeedbackManager) {
        super(ioScheduler, uiScheduler, core, mapDelegate, context);

        this.circleId = circleId;
        this.placeRepository = placeRepository;
        this.circleObservable = circleObservable;
        this.placeId = placeId;
        this.mapDelegate = mapDelegate;
        coordinateSubject = PublishSubject.create();
        this.shakeFeedbackManager = shakeFeedbackManager;
    }

    @Override
    public void onStart() {
        super.onStart();
        subscribeToOptions();
        // The first start fetches place and circle; later starts reuse the loaded place and only
        // resubscribe to updates.
        if (place == null) {
            addDisposable(placeRepository.getFirstPlace(circleId).subscribe(this::loadCircle));
        } else {
            subscribePlaceUpdates();
        }
        // These getters return empty streams if no view is attached to the delegate yet, and then
        // none of the three subscriptions ever fires.
        addDisposable(mapDelegate.getRadiusValueObserver().subscribe((io.reactivex.functions.Consumer<Float>) this::setRadius));

        addDisposable(mapDelegate.getChangedPlaceCoordinateObservable().subscribe((io.reactivex.functions.Consumer<LatLng>) coordinateSubject::onNext));
        addDisposable(mapDelegate.getMapOptionsClickedObservable().subscribe((io.reactivex.functions.Consumer<Boolean>) this::onMapOptionsClicked));
        shakeFeedbackManager.addScreenshotCallback(this);
    }

    private void loadCircle(PlaceEntity place) throws Exception {
        // Only the first circle value is used, and updateMap runs on the observe scheduler.
        addDisposable(circleObservable.firstElement()
                .observeOn(getObserveScheduler())
                .subscribe(circle -> updateMap(place, circle)));
    }

    private void updateMap(PlaceEntity place, CircleEntity circle) throws Exception {
        this.place = place;

        radius = place.getRadius();

        isPlaceInCircle = PlaceAdminChecker.canManagePlace(circle, place, placeId);

        mapDelegate.moveMapTo(new LatLng(place.getLatitude(), place.getLongitude()), radius, isPlaceInCircle);

        // Place updates start only after place is set, because createUpdatedPlace reads fields
        // from it.
        subscribePlaceUpdates();
    }

    private void setRadius(Float radius) throws Exception {
        this.radius = radius;
    }

    private void onMapOptionsClicked(Boolean ignored) throws Exception {
        requestOptions();
    }

    @Override
    public void onStop() {
        super.onStop();
        DisposableUtils.disposeQuietly(placeDisposable);
        shakeFeedbackManager.removeScreenshotCallback();
    }

    private void subscribePlaceUpdates() {
        if (placeObservable != null) {
            // Disposing first leaves a single live place subscription when onStart or updateMap
            // runs again.
            DisposableUtils.disposeQuietly(placeDisposable);
            placeDisposable = placeObservable.observeOn(getObserveScheduler()).subscribe((io.reactivex.functions.Consumer<PlaceEntity>) this::onPlaceUpdated);
        }
    }

    private void onPlaceUpdated(PlaceEntity place) throws Exception {
        updatedPlace = createUpdatedPlace(place);
        mapDelegate.moveMapTo(new LatLng(updatedPlace.getLatitude(), updatedPlace.getLongitude()), radius, isPlaceInCircle);
    }

    private PlaceEntity createUpdatedPlace(PlaceEntity place) {
        // Example: an update with new coordinates keeps name, source, source id, owner, price
        // level, website and types from the loaded place, takes id, latitude, longitude and
        // address from the update, and uses the presenter's current radius, so a radius changed in
        // the view survives a coordinate change.
        return new PlaceEntity(place.getId(), this.place.getName(), this.place.getSource(),
                this.place.getSourceId(), this.place.getOwnerId(), place.getLatitude(),
                place.getLongitude(), radius, place.getAddress(),
                this.place.getPriceLevel(), this.place.getWebsite(), this.place.getTypes());
    }

    public Observable<LatLng> events() {
        return coordinateSubject.hide();
    }

    @Override
    public void requestMapSnapshot(GoogleMap.SnapshotReadyCallback snapshotReadyCallback) {
        mapDelegate.takeSnapshot(snapshotReadyCallback);
    }
}
