/*
 * Drives adding a user-created place at the map's center. On start it subscribes to the
 * presenter's options and next clicks. A next click logs whether the user moved the map, asks the
 * router for a name, and turns the first name into a PlaceEntity emitted on the subject that
 * events() exposes. The circle id in that entity comes from the first circle seen after onCreate.
 * Between onStart and onStop it is registered as the screenshot callback and answers snapshot
 * requests through the presenter.
 */
package com.miritec.koko.places.add.locate_on_map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.map.map_with_options.MapOptionsPresenter;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.localstore.PlaceSource;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.placesearch.PlaceSearchResult;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

import java.util.UUID;

public class LocateOnMapInteractor<R extends LocateOnMapRouter> extends MapOptionsPresenter<R> implements ShakeFeedbackManager.ScreenshotCallback {

    LocateOnMapPresenter<LocateOnMapUi> presenter;
    /**
     * Written asynchronously by setCircleId after onCreate; it stays null until the first circle
     * arrives, and savePlace uses it as it is.
     */
    String circleId;

    /**
     * A publish subject, so places emitted before a subscriber reaches events() are not replayed
     * to it.
     */
    private PublishSubject<PlaceEntity> placeSubject;
    private Observable<CircleEntity> circlesObservable;
    private final ShakeFeedbackManager mapOptionsManager;


    private String creatorId;
    private final AnalyticsTracker analytics;

    protected LocateOnMapInteractor(
            Scheduler ioScheduler,
            Scheduler mainScheduler,
            LocateOnMapPresenter<LocateOnMapUi> presenter, EventBus accountManager, Context context,
            Observable<CircleEntity> circlesProvider, String circleIdProvider, AnalyticsTracker analytics,
            ShakeFeedbackManager mapOptionsManager) {
        super(ioScheduler, mainScheduler, accountManager, presenter, context);
        this.presenter = presenter;
        this.circlesObservable = circlesProvider;
        this.placeSubject = PublishSubject.create();
        // This string becomes the place's creator id in savePlace; circleId is filled separately
        // from circlesObservable.
        this.creatorId = circleIdProvider;
        this.analytics = analytics;
        this.mapOptionsManager = mapOptionsManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the first circle is taken; later emissions do not change circleId.
        circlesObservable
                .firstElement()
                .observeOn(getObserveScheduler())
                .subscribe(circleEntity ->
                        setCircleId(circleEntity)
                );
    }

    private void setCircleId(CircleEntity circleEntity) throws Exception{
        circleId = circleEntity.getId().toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        subscribeToOptions();
        // Both click streams come from the view attached to the presenter at this moment. With no
        // view, the presenter returns empty streams and no clicks are seen until the next start.
        addDisposable(
                presenter.getMapOptionsClicks().observeOn(getObserveScheduler()).subscribe(this::onMapOptionsClicked));
        addDisposable(
                presenter.getNextClicks().observeOn(getObserveScheduler()).subscribe(this::onMapReady));
        // Registered here and removed in onStop, so screenshot requests reach this interactor only
        // while it is started.
        mapOptionsManager.addScreenshotCallback(this);
    }

    private void onMapOptionsClicked(Boolean isOpen) throws Exception {
        requestOptions();
    }

    /**
     * Runs for each next-button click.
     */
    private void onMapReady(Object ob) throws Exception {
        // A gesture-driven camera move gives "moved-location-map"; otherwise, including after the
        // view's own zoom to the last known location, the value is "current-location-map".
        if (presenter.isMovedByUser()) {
            analytics.logEvent("place-add-map-next", "type", "moved-location-map");
        } else {
            analytics.logEvent("place-add-map-next", "type", "current-location-map");
        }
        LatLng addressLatLng = presenter.getCenterLatLng();
        // The center is null before the first camera idle or when no view is attached; then the
        // click only logs the event.
        if (addressLatLng != null) {
            // Builds a user-created search result from the center's latitude and longitude, with
            // the identifier "temp" and two null arguments.
            nameNewPlace(new PlaceSearchResult(new Identifier("temp"), PlaceSearchResult.PlaceSearchType.USER_CREATED, null, null, addressLatLng.latitude, addressLatLng.longitude));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters without naming this instance; the manager's handling of that is outside this
        // class.
        mapOptionsManager.removeScreenshotCallback();

    }



    /**
     * Each call subscribes again; firstElement makes sure only the first name from the router's
     * stream is saved.
     */
    private void nameNewPlace(PlaceSearchResult searchResult) {
        ((LocateOnMapRouter) getRouter()).nameNewPlace(searchResult)
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .firstElement()
                .subscribe(name -> {
                    savePlace(searchResult, name);
                });
    }

    /**
     * The naming screen is dismissed before the entity is built, so it leaves even if building the
     * entity throws.
     */
    private void savePlace(PlaceSearchResult placeSearchResult, String name) throws Exception {
        ((LocateOnMapRouter) getRouter()).dismissNaming();

        PlaceSource placeSource = PlaceSource.USER_CREATED;
        // One random UUID serves both as the global place uid and as the place half of the
        // compound circle id.
        String globalPlaceUid = UUID.randomUUID().toString();
        // The address falls back to the plain address when the detail address is null; the 0 and
        // the remaining values are passed on as given.
        PlaceEntity place = new PlaceEntity(new CompoundCircleId(globalPlaceUid, circleId),
                name, placeSource, globalPlaceUid, creatorId, placeSearchResult.getLatitude(),
                placeSearchResult.getLongitude(), 0, placeSearchResult.getDetailAddress() == null ? placeSearchResult.getAddress() : placeSearchResult.getDetailAddress(),
                placeSearchResult.getPriority(), placeSearchResult.getPlaceId(), placeSearchResult.getTypes());
        // Reaches only subscribers that are already on events().
        placeSubject.onNext(place);

    }

    public Observable<PlaceEntity> events() {
        // hide() returns a plain observable, so callers cannot push places into the subject.
        return placeSubject.hide();
    }

    @Override
    public void requestMapSnapshot(GoogleMap.SnapshotReadyCallback callback) {
        // When no view is attached, the presenter drops the request and the callback is never
        // invoked.
        presenter.takeSnapshot(callback);
    }

}
