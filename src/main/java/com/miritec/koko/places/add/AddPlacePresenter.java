/*
 * Drives the add-place list screen. It turns results from the nearby-places section into
 * PlaceEntity values and emits them on placeSubject, either directly or after a naming or
 * locate-on-map screen opened through the router. Lifecycle callbacks register and unregister the
 * place search, set the toolbar title from mode, and show or hide the locate-on-map control from
 * the search text. circleId is captured from the first circle in onSubscribed, so entities built
 * before it arrives get null. setPlaceSubject must be called before the first result.
 */
package com.miritec.koko.places.add;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.maps.GeoApiContext;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.places.add.nearby.NearbyPlacesPresenter;
import com.miritec.koko.places.add.nearby.SearchSessionHolder;
import com.miritec.koko.places.add.workflow.AddPlaceWorkflow;
import com.miritec.koko.R2;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.kokocore.utils.DisposableUtils;
import com.miritec.kokocore.workflow.InteractorEvent;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.localstore.PlaceSource;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.placesearch.PlaceSearch;
import com.miritec.placesearch.PlaceSearchHelper;
import com.miritec.placesearch.PlaceSearchResult;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class AddPlacePresenter
    extends BaseListPresenter<AddPlaceInteractor, ViewHolderModel, ListItemWrapper, BaseListInteractor<ViewHolderModel, ListItemWrapper>>
    implements AddPlaceWorkflow {

    private final String tag = AddPlacePresenter.class.getSimpleName();
    private final String logTag2 = AddPlacePresenter.class.getSimpleName();

    /**
     * Receives numbered metric events: one on back press, and one at the start and end of each
     * place-detail lookup.
     */
    private EventBus metrics;
    private Observable<CircleEntity> circleObservable;
    private Observable<ActivityEvent> activityEvents;
    /**
     * Created in onStart except in mode 3, and disposed in onStop.
     */
    private Disposable searchSubscription;
    /**
     * onPlaceNamed disposes this after the first name, so each naming screen yields at most one
     * place.
     */
    private Disposable namingSubscription;
    /**
     * refreshLocateOnMap disposes the previous subscription before making a new one, and
     * onLocatedPlace disposes it after the first place.
     */
    private Disposable locateSubscription;
    /**
     * Null until the first circle reaches saveCircleId.
     */
    private String circleId;
    private final int mode;
    private final PlaceEntity place;
    private String circleName;
    PlaceSearch placeSearch;
    /**
     * Shared session state: GOOGLE results are resolved only while its token is non-null, and the
     * token is cleared on pause and after naming.
     */
    private final SearchSessionHolder nearbyPlacesHolder;
    protected final AddPlaceNavigator navigator;

    /**
     * Takes the autocomplete flag explicitly, and the helper uses it to choose the PlaceSearch
     * implementation. The shorter constructor reads the flag for the active circle and delegates
     * here.
     */
    AddPlacePresenter(Context context,
                      Scheduler subscribeScheduler,
                      Scheduler observeScheduler,
                      AddPlaceNavigator navigator,
                      EventBus metrics,
                      Observable<CircleEntity> circleObservable,
                      int mode,
                      PlaceEntity place,
                      Observable<ActivityEvent> activityEvents,
                      GeoApiContext geoApiContext,
                      SearchSessionHolder nearbyPlacesHolder,
                      String circleName,
                      boolean isMapboxAutocompleteEnabled) {
        super(subscribeScheduler, observeScheduler, navigator);
        this.navigator = navigator;
        this.placeSearch = PlaceSearchHelper.createPlaceSearch(isMapboxAutocompleteEnabled,
                context,
                metrics,
                geoApiContext);

        this.circleObservable = circleObservable;
        this.circleName = circleName;
        this.mode = mode;
        this.place = place;
        this.activityEvents = activityEvents;
        this.metrics = metrics;
        this.nearbyPlacesHolder = nearbyPlacesHolder;
    }

    public void setPlaceSubject(PublishSubject<PlaceEntity> placeSubject) {
        this.placeSubject = placeSubject;
    }

    /**
     * Receives every place the screen produces; each emitting path calls onNext on it, so it must
     * be set before results arrive.
     */
    private PublishSubject<PlaceEntity> placeSubject;

    public int getMode() {
        return mode;
    }

    public PlaceEntity getPlace() {
        return place;
    }

    AddPlacePresenter(Context context,
                      Scheduler subscribeScheduler,
                      Scheduler observeScheduler,
                      AddPlaceNavigator navigator,
                      EventBus metrics,
                      Observable<CircleEntity> circleObservable,
                      int mode,
                      PlaceEntity place,
                      Observable<ActivityEvent> activityEvents,
                      GeoApiContext geoApiContext,
                      SearchSessionHolder nearbyPlacesHolder,
                      String circleName) {
        this(context,
                subscribeScheduler,
                observeScheduler,
                navigator,
                metrics,
                circleObservable,
                mode,
                place,
                activityEvents,
                geoApiContext,
                nearbyPlacesHolder,
                circleName,
                Features.isEnabledForActiveCircle(context, "isMapboxAutocompleteEnabled"));
    }

    @Override
    protected void onSubscribed() {
        super.onSubscribed();

        // firstElement takes only the first circle, so later emissions never change circleId, and
        // an empty source leaves it null.
        addDisposable(circleObservable
                .firstElement()
                .observeOn(getObserveScheduler())
                .subscribe((CircleEntity circleEntity) -> saveCircleId(circleEntity)));

        // Listen to the nearby places results.
        for (final BaseListInteractor sectionInteractor : getSections()) {
            if (sectionInteractor instanceof NearbyPlacesPresenter) {
                addDisposable(((NearbyPlacesPresenter) sectionInteractor)
                    .getPlaceSearchResults()
                    .subscribeOn(getSubscribeScheduler())
                    .observeOn(getObserveScheduler())
                    .subscribe((PlaceSearchResult placeSearchResult) -> handleNearbyResult(sectionInteractor, placeSearchResult)));
                // Stops at the first matching section, so at most one nearby section feeds
                // results.
                break;
            }
        }
    }

    private void saveCircleId(CircleEntity circleEntity) throws Exception {
        circleId = circleEntity.getId().toString();
    }

    /**
     * sectionInteractor is the NearbyPlacesPresenter found in onSubscribed, so the cast below
     * holds.
     */
    private void handleNearbyResult(BaseListInteractor sectionInteractor, PlaceSearchResult placeSearchResult) throws Exception {

        // Foursquare results are rebuilt from the nearby place with the same id.
        if (placeSearchResult.getType() == PlaceSearchResult.PlaceSearchType.FOURSQUARE) {
            PlaceEntity placeEntity = ((NearbyPlacesPresenter) sectionInteractor)
                    .getFoursquarePlace(placeSearchResult.getId().toString());
            rebuildPlace(placeEntity);
        } else {
            handleSearchResult(placeSearchResult);
        }

    }


    @Override
    public void onStart() {
        super.onStart();

        // Registered here and unregistered in onStop, so searches run only between the two.
        placeSearch.register();

        // update toolbar title
        if (mode == 3 && place != null) {
            navigator.setupToolbar4(R2.string.edit_address);
        } else if (mode == 2 && place != null) {
            navigator.setupToolbar4(R2.string.set_address);
        } else {
            navigator.setupToolbar4(R2.string.add_new_place_without_plus_sign);
        }

        // Runs only for modes 2 and 3 with a non-null place, the same cases that get the edit or
        // set title. The 300 ms timer runs on the observe scheduler.
        if (AddPlaceUtils.isEditableMode(mode) && place != null) {
            // Fill the search input with the place's address after a short delay
            addDisposable(Completable.complete()
                    .delay(300L, TimeUnit.MILLISECONDS, getObserveScheduler())
                    .subscribe(() -> fillAddressFromPlace()));
        }

        // Back presses emit metric 16 with an empty Bundle; other activity events are ignored.
        addDisposable(activityEvents
                .observeOn(getObserveScheduler())
                .subscribe((ActivityEvent activityEvent) -> onActivityEvent(activityEvent)));

        // Listen to search text for showing/hiding locate on map.
        if (mode == 3) {
            // In mode 3 the control stays hidden and the search text is never observed.
            navigator.setLocateOnMapVisibility(false);
        } else {
            searchSubscription = getRouter().observeSearchText()
                    .subscribe((String searchText) -> onSearchTextChanged(searchText));
        }

        // Paired with INACTIVE in onStop, so subscribers to events() see whether the screen is
        // started.
        interactorEvents.onNext(InteractorEvent.ACTIVE);
    }

    private void fillAddressFromPlace() throws Exception {
        // place is non-null here, because onStart schedules this only when place is set.
        getRouter().setSearchText(place.getAddress());
    }

    private void onActivityEvent(ActivityEvent activityEvent) throws Exception {
        if (activityEvent.getActivityState() == ActivityEvent.ActivityState.ON_BACK_PRESSED) {
            Bundle args = new Bundle();
            metrics.emit(16, args);
        }

    }

    /**
     * Empty text shows the locate-on-map control and any other text hides it; typing one letter
     * hides it, and clearing the field shows it again.
     */
    private void onSearchTextChanged(String searchText) throws Exception {

        if (searchText.length() == 0) {
            navigator.setLocateOnMapVisibility(true);
        } else {
            navigator.setLocateOnMapVisibility(false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Adds the search bar before the permission check; if the view has no context yet,
        // attachSearchInput returns without adding it.
        getRouter().attachSearchInput();
        // Casts the navigator's view to BaseListView2, so the view must be attached when onCreate
        // runs.
        Activity activity = ViewUtils.getActivity(((BaseListView2) navigator.getView())
                .getViewContext());
        if (!AndroidUtils.isLocationPermissionGranted(activity)) {
            navigator.showDialog((KokoDialog dialog) -> onDialogDismissed(dialog));
        }
    }

    /**
     * Whatever the dialog reports, it is hidden and fine location is then requested.
     */
    private void onDialogDismissed(KokoDialog dialog) throws Exception {
        navigator.dismissView();
        requestLocationPermission();
    }

    @Override
    public void onStop() {
        super.onStop();
        placeSearch.unregister();
        interactorEvents.onNext(InteractorEvent.INACTIVE);
        DisposableUtils.disposeQuietly(searchSubscription);
    }

    @Override
    public void onPause() {
        super.onPause();
        // After a pause, GOOGLE results are dropped by handleSearchResult until a new session
        // token is set.
        nearbyPlacesHolder.setSessionToken(null);
    }

    private void nameNewPlace(PlaceSearchResult placeSearchResult) {
        namingSubscription = getRouter().nameNewPlace(placeSearchResult)
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .subscribe((String placeName) -> onPlaceNamed(placeSearchResult, placeName));
    }

    private void onPlaceNamed(PlaceSearchResult placeSearchResult, String placeName) throws Exception {
        String logMessage = "Selected place name " + placeName;
        // Disposed first, so a second name from the same screen is not delivered.
        namingSubscription.dispose();
        getRouter().dismissNamingScreen();
        nearbyPlacesHolder.setSessionToken(null);
        // Combines the search result with the circle id saved in onSubscribed, the circle name
        // from the module and the entered name.
        PlaceEntity place = PlaceSearchHelper.toPlaceEntity(placeSearchResult, circleId, circleName, placeName);
        placeSubject.onNext(place);
    }

    /**
     * Called with true before a detail lookup, and with false when the lookup succeeds or fails.
     */
    private void trackAddPlace(boolean start) {
        Bundle data = FullscreenProgressArgs.createFullscreenProgressArgs(start, logTag2);
        metrics.emit(18, data);
    }

    /**
     * Dispatches by result type. MAPBOX in an editable mode builds an entity at once and keeps the
     * edited place's name. GOOGLE loads details first, and only while a session token exists.
     * PASSED_IN_PLACE_ENTITY re-emits the constructor's place. USER_CREATED, and MAPBOX outside
     * editable modes, open the naming screen. For example, a MAPBOX result in mode 1 skips the
     * first branch and reaches nameNewPlace; any type not listed is ignored.
     */
    private void handleSearchResult(PlaceSearchResult placeSearchResult) {

        PlaceSearchResult.PlaceSearchType placeSearchType = placeSearchResult.getType();
        if (placeSearchType == PlaceSearchResult.PlaceSearchType.MAPBOX && AddPlaceUtils.isEditableMode(mode)) {
            // Reads place.getName(), so this branch needs the constructor's place to be non-null.
            // The address prefers the detail address and falls back to the plain address when that
            // is null.
            PlaceEntity placeEntity = new PlaceEntity(new CompoundCircleId(placeSearchResult.getId().toString(), circleId),
                    place.getName(),
                    PlaceSource.GOOGLE,
                    placeSearchResult.getId().toString(),
                    circleId,
                    placeSearchResult.getLatitude().doubleValue(),
                    placeSearchResult.getLongitude().doubleValue(),
                    0.0F,
                    placeSearchResult.getDetailAddress() == null ? placeSearchResult.getAddress() : placeSearchResult.getDetailAddress(),
                    placeSearchResult.getPriority(),
                    placeSearchResult.getPlaceId(),
                    placeSearchResult.getTypes());
            placeSubject.onNext(placeEntity);
        } else if (placeSearchType == PlaceSearchResult.PlaceSearchType.GOOGLE) {

            // Only allow if we're retrieving details in the current ongoing session
            if (nearbyPlacesHolder.getSessionToken() != null) {
                trackAddPlace(true);

                // Details are fetched on the subscribe scheduler and delivered on the observe
                // scheduler; both success and error end the progress started above.
                addDisposable(placeSearch.select(placeSearchResult)
                        .observeOn(getObserveScheduler())
                        .subscribeOn(getSubscribeScheduler())
                        .subscribe((PlaceSearchResult result) -> onPlaceDetailsLoaded(result),
                                (Throwable throwable) -> onDetailsError(throwable)));
            }

        } else if (placeSearchType == PlaceSearchResult.PlaceSearchType.PASSED_IN_PLACE_ENTITY) {
            placeSubject.onNext(place);
        } else if (placeSearchType == PlaceSearchResult.PlaceSearchType.USER_CREATED || placeSearchType == PlaceSearchResult.PlaceSearchType.MAPBOX) {
            nameNewPlace(placeSearchResult);
        }
    }

    /**
     * Editable modes emit an entity at once and keep the edited place's name. Other modes open the
     * naming screen with the detailed result.
     */
    private void onPlaceDetailsLoaded(PlaceSearchResult placeSearchResult) throws Exception {

        trackAddPlace(false);

        String logMessage = "selected " + placeSearchResult.toString();

        if(AddPlaceUtils.isEditableMode(mode)){
            PlaceEntity placeEntity = new PlaceEntity(new CompoundCircleId(placeSearchResult.getId().toString(), circleId),
                    place.getName(),
                    PlaceSource.GOOGLE,
                    placeSearchResult.getId().toString(),
                    circleId,
                    placeSearchResult.getLatitude().doubleValue(),
                    placeSearchResult.getLongitude().doubleValue(),
                    0.0F,
                    placeSearchResult.getDetailAddress() == null ? placeSearchResult.getAddress() : placeSearchResult.getDetailAddress(),
                    placeSearchResult.getPriority(),
                    placeSearchResult.getPlaceId(),
                    placeSearchResult.getTypes());
            placeSubject.onNext(placeEntity);

        }else{
            nameNewPlace(placeSearchResult);
        }
    }

    /**
     * Ends progress tracking; no entity is emitted for this result.
     */
    private void onDetailsError(Throwable e) throws Exception {
        trackAddPlace(false);
        String logMessage = "Error " + e.getMessage();
    }

    /**
     * Keeps the nearby place's id, source, coordinates, address and other details, sets the fixed
     * radius below and circleName, and emits the result.
     */
    private void rebuildPlace(PlaceEntity place) {

        PlaceEntity placeEntity = new PlaceEntity(place.getId(),
                place.getName(),
                place.getSource(),
                place.getSourceId(),
                circleName,
                place.getLatitude(),
                place.getLongitude(),
                // Fixed radius in meters
                304.8F,
                place.getAddress(),
                place.getPriceLevel(),
                place.getWebsite(),
                place.getSelectionType(),
                place.getTypes());

        placeSubject.onNext(placeEntity);
    }

    /**
     * Returns without asking when the view yields no Activity; otherwise it requests fine location
     * with request code 52.
     */
    private void requestLocationPermission() {
        Activity activity = ViewUtils.getActivity(((BaseListView2)navigator.getView())
                .getViewContext());
        if(activity == null) {
            return;
        }
        AndroidUtils.requestPermissionsIfNeeded(activity,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                52);
    }

    /**
     * Called by the navigator when the view asks for locate-on-map. The old subscription is
     * disposed first, so only the newest screen's events reach onLocatedPlace.
     */
    public void refreshLocateOnMap() {
        DisposableUtils.disposeQuietly(locateSubscription);
        locateSubscription = getRouter().observeLocateOnMap()
                .subscribe((PlaceEntity placeEntity) -> onLocatedPlace(placeEntity));
    }

    /**
     * Handles only the first located place: it disposes the subscription, pops the screen, then
     * emits the entity unchanged.
     */
    private void onLocatedPlace(PlaceEntity placeEntity) throws Exception {
        locateSubscription.dispose();
        getRouter().dismissLocateOnMap();
        placeSubject.onNext(placeEntity);
    }

    /**
     * Starts as INACTIVE; as a BehaviorSubject, it gives each new subscriber the latest state at
     * once.
     */
    private BehaviorSubject<InteractorEvent> interactorEvents = BehaviorSubject.createDefault(InteractorEvent.INACTIVE);

    @Override
    public Observable<InteractorEvent> events() {
        return interactorEvents;
    }

}
