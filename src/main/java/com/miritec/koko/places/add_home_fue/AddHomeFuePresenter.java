/*
 * Drives the add-home map screen. It listens to the view presenter's streams for location, map
 * taps, radius, name and save clicks, keeps the chosen coordinates, name, radius and address in
 * fields, and turns them into a PlaceEntity. New coordinates start a reverse geocode whose result
 * fills the address. Saving opens the place editor through the router and, on success, dismisses
 * the screen and recenters the map. onCreate checks location permission and captures the circle
 * id; the stream handlers are only subscribed in onStart.
 */
package com.miritec.koko.places.add_home_fue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.map.map_with_options.MapOptionsPresenter;
import com.miritec.koko.R2;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.DisposableUtils;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.GeocodeId;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.localstore.PlaceSource;
import com.miritec.model_store.base.localstore.ReverseGeocodeEntity;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.ReverseGeocodeRepository;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.UUID;

public class AddHomeFuePresenter<R extends AddHomeFueRouter> extends MapOptionsPresenter<R>
        implements ShakeFeedbackManager.ScreenshotCallback {

    private final static String TAG = "e";

    private final Observable<ActivityEvent> activityEvents;
    private io.reactivex.disposables.Disposable addressDisposable;
    private Subscription geocodeSubscription;
    private final ReverseGeocodeRepository reverseGeocodeRepository;

    /**
     * Screen state written by the stream handlers and read by loadMode. Each stays null until its
     * first event except radius, which starts at 0 and is raised to the floor by getRadiusMeters.
     */
    String placeName;
    LatLng latLng;
    String address, placeId;
    Float radius = 0f;
    String circleId;


    private final ShakeFeedbackManager permissionHelper;
    private AddHomeFuePresenter2<AddHomeFueView2> viewPresenter;
    private Observable<CircleEntity> circleObservable;

    /**
     * Replaced by setPlaceSubject, so the subject created in the constructor receives events only
     * until a caller installs its own.
     */
    private PublishSubject<PlaceEntity> placeSubject;
    private String placeType;

    public void setPlaceSubject(PublishSubject<PlaceEntity> placeSubject) {
        this.placeSubject = placeSubject;
    }

    protected AddHomeFuePresenter(Scheduler subscribeScheduler,
                                  Scheduler observeScheduler,
                                  AddHomeFuePresenter2<AddHomeFueView2> viewPresenter,
                                  EventBus eventBus,
                                  Context context,
                                  Observable<CircleEntity> circleObservable,
                                  Observable<ActivityEvent> activityEvents,
                                  String placeType,
                                  ReverseGeocodeRepository reverseGeocodeRepository,
                                  ShakeFeedbackManager permissionHelper,
                                  String placeId) {
        super(subscribeScheduler, observeScheduler, eventBus, viewPresenter, context);
        this.viewPresenter = viewPresenter;
        this.circleObservable = circleObservable;
        this.activityEvents = activityEvents;
        this.placeSubject = PublishSubject.create();
        this.placeType = placeType;
        this.reverseGeocodeRepository = reverseGeocodeRepository;
        this.permissionHelper = permissionHelper;
        this.placeId = placeId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without location permission a dialog is shown whose primary button runs
        // requestLocationPermission; the circle subscription below is still made either way.
        if (!AndroidUtils.isLocationPermissionGranted(context)) {
            viewPresenter.showDialog(this::requestLocationPermission);
        }
        // firstElement takes only the first circle, so later circle changes never update circleId.
        // Until that circle arrives, loadMode builds ids with a null circle id.
        addDisposable(
                circleObservable
                        .firstElement()
                        .observeOn(getObserveScheduler())
                        .subscribe(this::onCircleChanged));
    }

    private void requestLocationPermission(KokoDialog kokoDialog) throws Exception {
        // The screen is backed out of first. The permission request is then made only if the view
        // is still attached and its context resolves to an Activity.
        viewPresenter.handleBack();
        Activity activity = null;
        if (viewPresenter.getView() != null) {
            activity = ViewUtils.getActivity(viewPresenter.getView().getViewContext());
        }
        if (activity != null) {
            AndroidUtils.requestPermissionsIfNeeded(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 52);
        }
    }

    private void onCircleChanged(CircleEntity entity) throws Exception {
        circleId = entity.getId().toString();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only the pending place-editor subscription is cancelled here; the streams registered
        // with addDisposable are not touched.
        DisposableUtils.disposeQuietly(addressDisposable);
    }

    @Override
    public void onStart() {
        super.onStart();
        subscribeToOptions();
        // The name starts as the type label the view returns for placeId and is overwritten by
        // every later name-change event.
        placeName = viewPresenter.lookupAddress(placeId);
        addDisposable(viewPresenter
                .getMapOptionsClickedObservable()
                .observeOn(getObserveScheduler())
                .subscribe(this::onMapOptionsClicked));
        // A back press is forwarded to the options bridge as event 16 with an empty bundle.
        addDisposable(activityEvents
                .observeOn(getObserveScheduler())
                .subscribe(this::onActivityEvent));
        addDisposable(viewPresenter
                .getCurrentUserLocationObservable()
                .observeOn(getObserveScheduler())
                .subscribe(this::onMapCameraIdle));
        // Unlike the streams above, these have no observeOn, so their handlers run on whatever
        // thread emits.
        addDisposable(viewPresenter
                .getChangedPlaceCoordinateObservable()
                .subscribe(this::onMapLongPressed));
        // An address click goes to onDone, which saves the place; a current-location click goes to
        // onAddressClicked, which asks the view for an address search.
        addDisposable(viewPresenter
                .getAddressClickObservable()
                .subscribe(this::onDone));
        addDisposable(viewPresenter
                .getCurrentUserLocationClickObservable()
                .subscribe(this::onAddressClicked));
        addDisposable(viewPresenter
                .getRadiusValueObservable()
                .subscribe(this::setRadius));
        addDisposable(viewPresenter
                .getPlaceNameChangedObservable()
                .subscribe(this::setPlaceName));
    }

    private void onMapOptionsClicked(Boolean aBoolean) throws Exception {
        requestOptions();
    }

    private void onActivityEvent(ActivityEvent activityEvent) throws Exception {
        if (activityEvent.getActivityState() == ActivityEvent.ActivityState.ON_BACK_PRESSED) {
            Bundle bundle = new Bundle();
            optionsBridge.emit(16, bundle);
        }
    }

    private void onDone(Object anyEvent) throws Exception {
        // If the address still holds one of the two placeholder strings, a copy with an empty
        // address is saved, so placeholder text never becomes the stored address. A null address,
        // before any geocode, matches neither and is saved as is.
        PlaceEntity placeEntity = loadMode();

        // if we don't have an address yet
        // that means we either didn't find one or still haven't found one
        if (context.getString(R2.string.getting_address).equals(address)
                || context.getString(R2.string.unknown_address).equals(address)) {
            saveOrUpdatePlace(copyPlace(placeEntity));
        } else {
            saveOrUpdatePlace(placeEntity);
        }
    }


    private void onAddressClicked(Object object) throws Exception {
        viewPresenter.showAddressSearch();
    }

    private void setRadius(Float radius) throws Exception {
        this.radius = radius;
    }

    private void setPlaceName(String placeName) throws Exception {
        this.placeName = placeName;
    }

    /**
     * Each call builds a new entity with a new random id and pushes it to whichever place subject
     * is installed.
     */
    public void events() {
        PlaceEntity entity = loadMode();
        placeSubject.onNext(entity);
    }

    @Override
    public void requestMapSnapshot(GoogleMap.SnapshotReadyCallback snapshotReady) {
        viewPresenter.takeSnapshot(snapshotReady);
    }

    /**
     * Stores the point, starts a reverse geocode and recenters the map at the clamped radius.
     */
    void onMapCameraIdle(LatLng latLng) {
        this.latLng = latLng;
        reverseGeocode(latLng);
        viewPresenter.moveMapTo(latLng, getRadiusMeters());
    }

    void onMapLongPressed(LatLng latLng) {
        this.latLng = latLng;
        // The placeholder is shown at once so the old address never stays on screen during the new
        // lookup. A save in this window stores an empty address through onDone.
        this.address = context.getString(R2.string.getting_address);
        viewPresenter.setAddress(address);
        reverseGeocode(latLng);
    }

    PlaceEntity loadMode() {
        // Each call builds a new entity from the current fields. One random UUID serves as both
        // place id and source id, and missing coordinates become 0.0, 0.0. The radius is clamped,
        // and price level 0, a null website and null types are fixed.
        String placeId = UUID.randomUUID().toString();
        String name = placeName;
        PlaceSource source = PlaceSource.USER_CREATED;
        String sourceId = placeId;
        double lat = latLng != null ? latLng.latitude : 0.0d;
        double lng = latLng != null ? latLng.longitude : 0.0d;
        String address = this.address;
        String website = null;
        CompoundCircleId compoundCircleId = new CompoundCircleId(placeId, circleId);
        return new PlaceEntity(compoundCircleId, name, source, sourceId, placeType, lat, lng, getRadiusMeters(), address, 0, website, null);
    }

    private void saveOrUpdatePlace(PlaceEntity placeEntity) {
        // Disposing the previous editor subscription keeps at most one save in flight, and a
        // second tap replaces the first.
        DisposableUtils.disposeQuietly(addressDisposable);
        addressDisposable = ((AddHomeFueRouter)getRouter()).openPlaceEditor(placeEntity)
                .subscribe(this::onPlaceSaved);
    }

    private void onPlaceSaved(PlaceEntity savedPlace) throws Exception {
        savedPlace.toString();
        ((AddHomeFueRouter)getRouter()).dismissCurrentScreen();
        this.latLng = new LatLng(savedPlace.getLatitude(), savedPlace.getLongitude());
        // An empty saved address starts a new reverse geocode, with the placeholder shown
        // meanwhile; a non-empty one is used as is.
        if (TextUtils.isEmpty(savedPlace.getAddress())) {
            this.address = context.getString(R2.string.getting_address);
            reverseGeocode(latLng);
        } else {
            this.address = savedPlace.getAddress();
        }
        viewPresenter.moveMapTo(latLng, getRadiusMeters());
        viewPresenter.setAddress(address);
    }

    /**
     * Copies every field except the address, which becomes an empty string; the id, and with it
     * the same UUID, is kept.
     */
    PlaceEntity copyPlace(PlaceEntity placeEntity) {
        return new PlaceEntity(
                placeEntity.getId(),
                placeEntity.getName(),
                placeEntity.getSource(),
                placeEntity.getSourceId(),
                placeEntity.getOwnerId(),
                placeEntity.getLatitude(),
                placeEntity.getLongitude(),
                placeEntity.getRadius(),
                "",
                placeEntity.getPriceLevel(),
                placeEntity.getWebsite(),
                placeEntity.getTypes());
    }

    /**
     * Applies a floor of 304.8. For example, a radius of 100 returns 304.8 and 500 returns 500,
     * and the initial 0 also returns 304.8.
     */
    private float getRadiusMeters() {
        float DEFAULT_PLACE_RADIUS_METERS = 304.8F;
        if (radius < DEFAULT_PLACE_RADIUS_METERS) {
            return DEFAULT_PLACE_RADIUS_METERS;
        }
        return radius;
    }

    private void reverseGeocode(LatLng latLng) {
        // Cancelling the previous lookup first means only the latest coordinates can update the
        // address.
        if (geocodeSubscription != null) {
            geocodeSubscription.cancel();
        }
        reverseGeocodeRepository.getGeocode(latLng.latitude, latLng.longitude)
                .filter(rgcModel -> isSameGeocode(latLng, rgcModel))
                .subscribe(new Subscriber() {
                    Subscription subscription;

                    @Override
                    public void onNext(Object data) {
                        handleGeocode((ReverseGeocodeEntity) data);
                    }

                    @Override
                    public void onSubscribe(Subscription subscription) {
                        this.subscription = subscription;
                        geocodeSubscription = subscription;
                        // The request has no limit, so every matching result is delivered until
                        // the subscription is cancelled.
                        subscription.request(Long.MAX_VALUE);
                    }

                    public void handleGeocode(ReverseGeocodeEntity geocodeEntity) {
                        // A result from a subscription that is no longer current is ignored, which
                        // covers a stale lookup that finishes after a newer one started.
                        if (subscription != geocodeSubscription) {
                            return;
                        }
                        address = geocodeEntity.getAddress();
                        viewPresenter.setAddress(geocodeEntity.getAddress());
                        // SUCCESS and FAILED end the lookup; any other state keeps listening for a
                        // later result.
                        if (geocodeEntity.getRgcState() == ReverseGeocodeEntity.RGCState.SUCCESS
                                || geocodeEntity.getRgcState() == ReverseGeocodeEntity.RGCState.FAILED) {
                            subscription.cancel();
                        }
                    }

                    // Completion and errors are ignored, so the address keeps whatever value it
                    // last had.
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });
    }

    private static boolean isSameGeocode(LatLng latLng, ReverseGeocodeEntity reverseGeocodeEntity) throws Exception {
        // Two points match when their GeocodeId values are equal.
        return new GeocodeId(latLng.latitude, latLng.longitude).getValue().equals(reverseGeocodeEntity.getId().getValue()) && reverseGeocodeEntity.getRgcState() != ReverseGeocodeEntity.RGCState.IN_PROGRESS;
    }
}
