/*
 * Drives the one-row list of the edit place screen and tracks the place being edited. onStart
 * loads the place by id and waits for the first circle. If the user may manage the place, it shows
 * the place, fills in a missing address by reverse geocoding, and listens to the location stream,
 * where each location yields a geocodedPlace with its own lookup. Every change goes through
 * showPlace, which rebuilds the cell, rewires its streams and emits a ListUpdate. An address tap
 * saves the geocoded or loaded place, with the typed name, through the interactor and emits the
 * result on placeSubject.
 */
package com.miritec.koko.places.edit.place_details;

import android.app.Application;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.koko.R;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.places.edit.PlaceAdminChecker;
import com.miritec.kokocore.utils.DisposableUtils;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.GeocodeId;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.localstore.ReverseGeocodeEntity;
import com.miritec.model_store.base.localstore.ReverseGeocodeEntity.RGCState;
import com.miritec.model_store.repository.PlaceRepository;
import com.miritec.model_store.repository.ReverseGeocodeRepository;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the single place details cell of the edit place screen
 * and keeps track of the place being edited.
 */
public class EditPlacePresenter extends BaseListInteractor<ViewHolderModel<EditPlaceDetailsCell>, ListItemWrapper<EditPlaceListHeader>>
{
    private static final String TAG = "d";

    /**
     * Emits a ListUpdate after each showPlace and is exposed through observeDeselected.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel<EditPlaceDetailsCell>, ListItemWrapper<EditPlaceListHeader>>> itemsSubject;
    private final String placeId;
    private final ListItemWrapper<EditPlaceListHeader> header;
    /**
     * Holds at most one model, which is replaced on every showPlace.
     */
    private final List<ViewHolderModel<EditPlaceDetailsCell>> items;
    private final PlaceRepository placeStore;
    // keep a copy of the place we publish, for use in disposable callbacks
    private PlaceEntity place;
    // keep a copy of the user entered place name
    private String placeName;
    /**
     * Emits each place returned by a save.
     */
    private PublishSubject<PlaceEntity> placeSubject;
    private Application application;
    private Disposable refreshDisposable;
    private PlaceDetailsInteractor interactor;

    private ReverseGeocodeRepository reverseGeocoder;

    /**
     * Subscription to locationObservable; the old one is disposed before each new subscribe, so
     * only one is active.
     */
    private Disposable locationDisposable;

    // the pending reverse geocode of the latest received location
    private Subscription locationGeocodeSubscription;

    /**
     * Passed to PlaceAdminChecker together with the circle and the place.
     */
    private String circleId;

    /**
     * Must be set through setLocationObservable before the place finishes loading or before a
     * later onStart redraws it, because both paths subscribe to it.
     */
    private Observable<LatLng> locationObservable;

    public void setInteractor(PlaceDetailsInteractor interactor) {
        this.interactor = interactor;
    }

    // the place moved to a received location, with its geocoded address
    private PlaceEntity geocodedPlace;

    /**
     * Becomes true with the first received location and is not reset in this class.
     */
    private boolean locationFound = false;

    private Observable<CircleEntity> circleObservable;

    /**
     * Subscription to the current cell's name stream, replaced with each new cell.
     */
    private Disposable nameDisposable;


    protected EditPlacePresenter(Application application, Scheduler subscribeOnScheduler,
            Scheduler observeOnScheduler, String placeId, PlaceRepository placeStore,
            ReverseGeocodeRepository reverseGeocoder, String circleId, Observable<CircleEntity> circleObservable) {
        super(subscribeOnScheduler, observeOnScheduler);
        this.circleId = circleId;
        this.application = application;
        this.placeId = placeId;
        this.placeStore = placeStore;
        this.reverseGeocoder = reverseGeocoder;
        itemsSubject = PublishSubject.create();
        header = new ListItemWrapper<>(new EditPlaceListHeader(EditPlaceListHeader.EditPlaceHeaderType.PLACE_DETAILS));
        items = new ArrayList<>();
        placeSubject = PublishSubject.create();
        place = null;
        geocodedPlace = null;


        this.circleObservable = circleObservable;
    }

    public boolean isLocationFound() {
        return locationFound;
    }

    public PlaceEntity getPlace() {
        return place;
    }

    public PlaceEntity getGeocodedPlace() {
        return geocodedPlace;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setLocationObservable(Observable<LatLng> locationObservable) {
        this.locationObservable = locationObservable;
    }

    @Override
    public void setTitleStream(Observable<String> titleStream) {

    }

    @Override
    public ListItemWrapper<EditPlaceListHeader> getHeader() {
        return header;
    }

    @Override
    public List<ViewHolderModel<EditPlaceDetailsCell>> getItems() {
        return items;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<EditPlaceDetailsCell>, ListItemWrapper<EditPlaceListHeader>>> observeSelected() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<EditPlaceDetailsCell>, ListItemWrapper<EditPlaceListHeader>>> observeSelectionChanges() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<EditPlaceDetailsCell>, ListItemWrapper<EditPlaceListHeader>>> observeDeselected() {
        // List updates from showPlace reach the list through this stream; the two selection
        // streams above emit nothing.
        return itemsSubject;
    }

    @Override
    public String getTitle() {
        return header.getTitle();
    }

    @Override
    public void onStart() {
        // load the place only if it hasn't been loaded yet
        if (place == null) {
            // Errors from the lookup are ignored, so no row is shown in that case.
            addDisposable(placeStore.getFirstPlace(placeId).subscribe(this::onPlaceLoaded, throwable -> {
            }));
        } else if (!items.isEmpty()) {
            showPlace(geocodedPlace != null ? geocodedPlace : place);
            DisposableUtils.disposeQuietly(locationDisposable);
            locationDisposable = locationObservable.subscribe(latLng -> {
                onLocationReceived(latLng);
            });
        }
    }

    private void onPlaceLoaded(PlaceEntity placeEntity) throws Exception {
        // Only the first circle is taken, so the permission check runs once per load.
        addDisposable(circleObservable.firstElement().subscribe((circleEntity) -> {
            handlePlaceAndCircle(placeEntity, circleEntity);
        }, throwable -> {
        }));
    }

    /**
     * Called once the place and the circle are loaded.
     *
     * If the place can be managed in the circle, shows it, reverse geocodes it
     * when it has no address and starts listening for location updates.
     */
    private void handlePlaceAndCircle(PlaceEntity placeEntity, CircleEntity circleEntity) throws Exception
    {
        // Stored before the permission check, so a later onStart does not fetch the place again.
        place = placeEntity;
        placeName = place.getName();
        if (PlaceAdminChecker.canManagePlace(circleEntity, placeEntity, circleId)) {
            showPlace(place);
            // A place without an address is first shown with the getting_address text, then
            // geocoded with updatePlace true, so the result replaces place itself.
            if (TextUtils.isEmpty(placeEntity.getAddress())) {
                place = withAddress(place, application.getString(R.string.getting_address));
                showPlace(place);
                reverseGeocode(place, true);
            }

            DisposableUtils.disposeQuietly(locationDisposable);
            // Each location update builds a new geocodedPlace; the stored place keeps its own
            // location.
            locationDisposable = locationObservable.subscribe(latLng -> {
                onLocationReceived(latLng);
            });

        }

    }

    private void onLocationReceived(LatLng latLng) throws Exception
    {
        locationFound = true;
        String address = application.getString(R.string.getting_address);
        // withLocation clears the address, and withAddress then puts in the placeholder, so the
        // old address never appears at the new point.
        geocodedPlace = withAddress(withLocation(place, latLng), address);
        showPlace(geocodedPlace);
        // Passing false makes the result go to geocodedPlace and lets the next location cancel
        // this lookup.
        reverseGeocode(geocodedPlace, false);
    }

    @Override
    public void onPause() {
        dispose();
        // Also stops the save trigger and location updates, which are held in their own fields
        // instead of being added through addDisposable.
        DisposableUtils.disposeQuietly(refreshDisposable);
        DisposableUtils.disposeQuietly(locationDisposable);
    }

    /**
     * Reverse geocodes the given place and shows it with the resolved address,
     * either as the loaded place or as the geocoded place.
     */
    private void reverseGeocode(final PlaceEntity placeToFill, boolean updatePlace)
    {
        // Only location lookups cancel the previous one, so the newest location's address is the
        // one shown.
        if (!updatePlace && locationGeocodeSubscription != null) {
            locationGeocodeSubscription.cancel();
        }
        // The filter drops geocodes for other coordinates and those still IN_PROGRESS, so only a
        // finished result for this exact point reaches onNext.
        reverseGeocoder.getGeocode(placeToFill.getLatitude(), placeToFill.getLongitude())
                .filter(geocode -> isGeocodeResolved(placeToFill, geocode))
                .subscribe(new Subscriber<ReverseGeocodeEntity>() {

                    Subscription subscription;

                    @Override
                    public void onNext(ReverseGeocodeEntity reverseGeocodeEntity) {
                        onGeocodeReceived(reverseGeocodeEntity);
                    }

                    @Override
                    public void onSubscribe(Subscription s) {
                        if (!updatePlace) {
                            locationGeocodeSubscription = s;
                        }
                        // Requests every result at once, since each one is handled as soon as it
                        // arrives.
                        s.request(Long.MAX_VALUE);
                        subscription = s;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On error, the placeholder is replaced by the unknown_address text in
                        // whichever place this lookup fills.
                        String unknown = application.getString(R.string.unknown_address);
                        if (updatePlace) {
                            place = withAddress(placeToFill, unknown);
                            showPlace(place);
                        } else {
                            geocodedPlace = withAddress(placeToFill, unknown);
                            showPlace(geocodedPlace);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void onGeocodeReceived(ReverseGeocodeEntity geocode) {
                        if (updatePlace) {
                            place = withAddress(placeToFill, geocode.getAddress());
                            showPlace(place);
                        } else {
                            geocodedPlace = withAddress(placeToFill, geocode.getAddress());
                            showPlace(geocodedPlace);
                        }
                        // A SUCCESS or FAILED result ends the lookup; results in any other state
                        // that pass the filter keep it open.
                        if (geocode.getRgcState() == RGCState.SUCCESS || geocode
                                .getRgcState() == RGCState.FAILED) {
                            subscription.cancel();
                        }
                    }
                });
    }

    private static boolean isGeocodeResolved(PlaceEntity placeToFill,
            ReverseGeocodeEntity finalGeocode)
            throws Exception
    {
        // The geocode belongs to the place when a GeocodeId built from the place's coordinates has
        // the same value as the geocode's id.
        return new GeocodeId(placeToFill.getLatitude(),
                placeToFill.getLongitude()).getValue().equals(finalGeocode.getId().getValue())
                && finalGeocode.getRgcState() != RGCState.IN_PROGRESS;
    }

    /**
     * Saves the place whenever the cell emits an event.
     */
    private void subscribeRefresh(Observable<Object> eventSubject) {
        DisposableUtils.disposeQuietly(refreshDisposable);
        refreshDisposable = eventSubject
                .subscribe(this::savePlace);
    }

    /**
     * Saves a place through the interactor.
     * The geocoded place is saved if there is one, otherwise the loaded place,
     * with the edited name and any placeholder address cleared.
     */
    private void savePlace(Object o) throws Exception
    {
        PlaceEntity placeToSave = place;

        // A geocoded place, when present, replaces the loaded one.
        if (geocodedPlace != null) {
            placeToSave = geocodedPlace;
        }
        // placeholder addresses are not saved
        if (placeToSave.getAddress().equals(application.getString(R.string.getting_address)) ||
                placeToSave.getAddress().equals(application.getString(R.string.unknown_address))) {
            placeToSave = withAddress(placeToSave, "");
        }

        // mergeGeocode takes the location and address from placeToSave, and everything else,
        // including the typed name, from the loaded place.
        addDisposable(interactor.launchAddPlace(mergeGeocode(placeToSave))
                .subscribe((savedPlace) -> {
                    onPlaceSaved(savedPlace);
                }));

    }

    private void onPlaceSaved(PlaceEntity placeEntity)
            throws Exception
    {

        placeEntity.toString();
        // The interactor is released before the saved place is emitted on placeSubject.
        interactor.release();
        placeSubject.onNext(placeEntity);

        // The saved location and address are combined again with the loaded place's details and
        // the current name, and the result becomes the geocoded place, so a later save sends the
        // same point.
        geocodedPlace = mergeGeocode(placeEntity);
        showPlace(geocodedPlace);

    }

    private void subscribeNameChanges(Observable<String> eventSubject) {
        // Each showPlace makes a new cell with its own subject, so the old subscription is
        // replaced.
        DisposableUtils.disposeQuietly(nameDisposable);
        nameDisposable = eventSubject
                .subscribe(this::onNameChanged);
    }

    private void onNameChanged(String newName) throws Exception
    {
        String message = "changed place name : " + newName;
        // Stored so that the next showPlace and the next save use the typed name.
        placeName = newName;
    }

    /**
     * Returns a new place entity with the details of the loaded place, the
     * edited name and the location and address of the given place.
     */
    private PlaceEntity mergeGeocode(PlaceEntity placeEntity) {
        return new PlaceEntity(place.getId(), placeName, place.getSource(),
                place.getSourceId(),
                place.getOwnerId(), placeEntity.getLatitude(), placeEntity.getLongitude(),
                place.getRadius(), placeEntity.getAddress(), place.getPriceLevel(),
                place.getWebsite(), place.getTypes());
    }

    public Observable<PlaceEntity> getPlaceSubject() {
        return placeSubject;
    }

    private void showPlace(PlaceEntity placeEntity) {
        // A new cell is built on every call; passing the current placeName keeps typed text across
        // redraws, and the two subscribe calls dispose of the old cell's streams.
        EditPlaceDetailsCell cell = new EditPlaceDetailsCell(header,
                placeEntity, placeName, placeId);
        subscribeRefresh(cell.getEventSubject());
        subscribeNameChanges(cell.getPlaceNameSubject());
        final ViewHolderModel<EditPlaceDetailsCell> model = new ViewHolderModel<>(cell);
        items.clear();
        items.add(model);
        // The update starts at position 0 and carries the whole one-item list together with the
        // header.
        itemsSubject.onNext(new ListUpdate<>(0, items, getHeader()));
    }

    private PlaceEntity withAddress(PlaceEntity placeEntity, String address) {
        // Builds a new PlaceEntity with the same values except the address.
        return new PlaceEntity(placeEntity.getId(), placeEntity.getName(), placeEntity.getSource(),
                placeEntity.getSourceId(),
                placeEntity.getOwnerId(), placeEntity.getLatitude(), placeEntity.getLongitude(),
                placeEntity.getRadius(), address, placeEntity.getPriceLevel(),
                placeEntity.getWebsite(), placeEntity.getTypes());
    }

    private PlaceEntity withLocation(PlaceEntity placeEntity, LatLng latLng) {
        // Builds a new PlaceEntity at the given point with an empty address, since the old address
        // belongs to the old point.
        return new PlaceEntity(placeEntity.getId(), placeEntity.getName(), placeEntity.getSource(),
                placeEntity.getSourceId(),
                placeEntity.getOwnerId(), latLng.latitude, latLng.longitude,
                placeEntity.getRadius(), "",
                placeEntity.getPriceLevel(), placeEntity.getWebsite(), placeEntity.getTypes());
    }
}
