/*
 * Drives the list a user picks from when adding or editing a place. Typed text from searchInput is
 * debounced and emitted as a search on the event bus, and result bundles from bus event 7 become
 * list cells. In add mode, an empty query shows nearby places instead: the circle's saved places
 * load first so they can be excluded, then the last known location is read, then the network API
 * is asked for nearby places and only foursquare entries are listed, followed by a
 * current-location cell. Every list change refills items and is published through resultsSubject,
 * and getPlaceSearchResults maps picked ids back to PlaceSearchResult objects using the lookups
 * filled along the way.
 */
package com.miritec.koko.places.add.nearby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.maps.PlaceAutocompleteRequest;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.LocationSettingsChecker;
import com.miritec.android.shared.utils.MiscUtils;
import com.miritec.koko.R;
import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.base_ui.cells.LoadingCell;
import com.miritec.koko.places.add.AddPlaceUtils;
import com.miritec.kokocore.utils.WifiScanProvider;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.localstore.PlaceSource;
import com.miritec.model_store.base.localstore.PlacesEntity;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.PlaceRepository;
import com.miritec.placesearch.PlaceSearch;
import com.miritec.placesearch.PlaceSearchResult;

import io.reactivex.Observable;
import io.reactivex.SingleSource;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NearbyPlacesPresenter
        extends BaseListInteractor<ViewHolderModel, ListItemWrapper<NearbyListHeader>> {
    private static final String TAG = "d";
    /**
     * Shared header wrapper; every cell built here is given it, and its NearbyListHeader listens
     * to queryValiditySubject.
     */
    private final ListItemWrapper<NearbyListHeader> headerItem;
    /**
     * Current list contents; every update clears and refills it so getItems matches the most
     * recent ListUpdate.
     */
    private final List<ViewHolderModel> items;
    /**
     * used to send data to UI
     */
    final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<NearbyListHeader>>> resultsSubject;
    private final SearchSessionHolder sessionTokenHolder;
    /**
     * Emits whether the current query is non-empty, only outside edit mode, for the header to
     * react to.
     */
    private PublishSubject<Boolean> queryValiditySubject;
    private Observable<String> searchInput;
    /**
     * Search results by id, used by resolvePlaceSearchResult; entries are added by
     * buildSearchItems and not removed in this class.
     */
    private HashMap<String, PlaceSearchResult> searchResultsById;
    private Context context;
    private EventBus eventBus;
    private Observable<CircleEntity> circleObservable;
    /**
     * Fetched foursquare places in display order; cleared and rebuilt on each successful fetch.
     */
    private ArrayList<PlaceEntity> foursquarePlaces;
    /**
     * Fetched foursquare places keyed by the same id string their cells use, so a picked cell id
     * resolves back to the place.
     */
    private HashMap<String, PlaceEntity> foursquarePlacesById;
    /**
     * Set from the circle on each nearby fetch and used as the circle part of each fetched place's
     * compound id.
     */
    private String circleId;
    private FusedLocationProviderClient locationClient;
    private KokoNetworkApi placesApi;
    private PlaceRepository placesStore;
    private String searchQuery;
    /**
     * Checked with AddPlaceUtils.isEditableMode to choose the edit flow or the add flow in onStart
     * and performSearch.
     */
    private int mode;
    /**
     * Set to true once nearby places have been fetched from foursquare.
     */
    boolean hasFetchedPlaces = false;
    /**
     * Created lazily on first use and reused, so the current-location row keeps the same cell
     * object across refreshes.
     */
    private NearbyListCell currentLocationCell;
    private NearbyListCell passedInPlaceCell;
    private PlaceEntity editedPlace;
    /**
     * Stream set through setTitleStream; its strings are treated as item ids by
     * getPlaceSearchResults.
     */
    private Observable<String> searchQueries;
    /**
     * Null until the circle's places load; onStart uses null as the signal to load them, and
     * lookups here key it by source id.
     */
    private Map<String, PlaceEntity> circlePlacesById;
    /**
     * Set only by onLocationReceived, and only with non-zero coordinates; read for nearby fetches,
     * error type and current-location results.
     */
    Location lastLocation;
    private WifiScanProvider wifiScanProvider;
    private LocationSettingsChecker locationChecker;

    /**
     * Must be set before onStart, since onStart reads mode to pick which result handler to
     * subscribe.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setEditedPlace(PlaceEntity editedPlace) {
        this.editedPlace = editedPlace;
    }

    /**
     * Must be set before onStart, which subscribes to this stream without a null check.
     */
    public void setSearchInput(Observable<String> searchInput) {
        this.searchInput = searchInput;
    }

    /**
     * Takes the location client, wifi scan provider and location checker explicitly; the shorter
     * constructor below fills them with platform defaults.
     */
    NearbyPlacesPresenter(Scheduler ioScheduler, Scheduler uiScheduler,
                          Context context, EventBus eventBus,
                          Observable<CircleEntity> circleObservable, KokoNetworkApi placesApi,
                          PlaceRepository placesStore, SearchSessionHolder sessionTokenHolder,
                          FusedLocationProviderClient locationClient, WifiScanProvider wifiScanProvider,
                          LocationSettingsChecker locationChecker) {
        super(ioScheduler, uiScheduler);
        this.context = context;
        this.eventBus = eventBus;
        this.circleObservable = circleObservable;
        this.placesApi = placesApi;
        this.placesStore = placesStore;
        this.sessionTokenHolder = sessionTokenHolder;
        this.locationClient = locationClient;
        // Null marks circle places as not yet loaded, which makes the first onStart in add mode
        // load them.
        circlePlacesById = null;

        resultsSubject = PublishSubject.create();
        queryValiditySubject = PublishSubject.create();
        searchResultsById = new HashMap<>();
        foursquarePlaces = new ArrayList<>();
        foursquarePlacesById = new HashMap<>();

        headerItem = new ListItemWrapper<>(new NearbyListHeader(queryValiditySubject));
        items = new ArrayList<>();
        this.wifiScanProvider = wifiScanProvider;
        this.locationChecker = locationChecker;
    }

    NearbyPlacesPresenter(Scheduler ioScheduler, Scheduler uiScheduler,
                                 Context context, EventBus eventBus,
                                 Observable<CircleEntity> circleObservable, KokoNetworkApi placesApi,
                                 PlaceRepository placesStore, SearchSessionHolder sessionTokenHolder) {
        // MiscUtils::getWifiScanJson and AndroidUtils::isLocationModeEnabled are method references
        // standing in for the WifiScanProvider and LocationSettingsChecker interfaces.
        this(ioScheduler, uiScheduler, context,
                eventBus, circleObservable,
                placesApi, placesStore, sessionTokenHolder,
                LocationServices.getFusedLocationProviderClient(context), MiscUtils::getWifiScanJson,
                AndroidUtils::isLocationModeEnabled);
    }

    /**
     * Edit mode listens for results with onPlaceSearchResults and loads no circle places; add mode
     * loads circle places once, then listens with onSearchResults. Both modes debounce input by
     * 300 ms, so a burst of keystrokes yields one search for the last value.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onStart() {
        // clear our previous subscriptions if this presenter is reused.
        eventBus.unsubscribe(this);
        dispose();
        if (AddPlaceUtils.isEditableMode(mode)) {
            eventBus.subscribe(7, this, this::onPlaceSearchResults);
        } else {
            /**
             * Call with care.
             * onStop and onStart are always in pairs, but the subscriptions are not.
             * We should either first unsubscribe everything in onStart or
             * switch things on only if some data is null like in this case of circlePlacesById
             */
            if (circlePlacesById == null) {
                showLoadingState();
                // firstElement takes only the store's first emission, so later changes to saved
                // places do not reload the list.
                addDisposable(placesStore.getAllPlaces().firstElement()
                        .subscribe(this::onCirclePlacesLoaded, this::showErrorState));
            }
            eventBus.subscribe(7, this, this::onSearchResults);
        }
        addDisposable(searchInput
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribe(this::performSearch));
    }

    /**
     * In edit mode, empty results for an empty query show only the place being edited; anything
     * else is built into search cells. editedPlace must be set before the first such empty result,
     * since the cell reads its name and address.
     */
    private void onPlaceSearchResults(Bundle bundle) throws Exception {
        ArrayList<PlaceSearchResult> searchResults = bundle.getParcelableArrayList("KEY_PLACE_SEARCH_RESULTS");
        List<ViewHolderModel> itemList;
        String logMessage = "Number of Search Results for edit place = " + hashCode() + " " + searchResults.size();
        if (searchResults.isEmpty() &&
                TextUtils.isEmpty(searchQuery)) {
            if (passedInPlaceCell == null) {
                passedInPlaceCell = new NearbyListCell(headerItem,
                        "PASSED_IN_PLACE_ENTITY_ID",
                        editedPlace.getName(),
                        editedPlace.getAddress(),
                        false,
                        NearbyListCell.ErrorType.NONE);
            }
            itemList = new ArrayList<>();
            itemList.add(new ViewHolderModel(passedInPlaceCell));
        } else {
            itemList = buildSearchItems(searchResults);
        }
        items.clear();
        items.addAll(itemList);
        resultsSubject.onNext(new ListUpdate<>(0, itemList, getHeader()));
    }


    /**
     * Responds to places loaded from our places store.
     * Remembers the circle places by source id and then
     * fetches nearby places asynchronously for the user.
     * @param places The places in the circle
     * @throws Exception if unable to process subscription callback.
     */
    private void onCirclePlacesLoaded(List<PlaceEntity> places) throws Exception {
        // Keyed by source id; if two saved places share a source id, the later one in the list
        // wins.
        circlePlacesById = new HashMap<>();
        for (PlaceEntity entity : places) {
            String logMessage = "circlePlace " + entity.getSourceId() + entity.getName();
            circlePlacesById.put(entity.getSourceId(), entity);
        }
        // Now fetch location.
        if (AndroidUtils.isLocationPermissionGranted(context) && locationChecker.isLocationOn(context)) {
            locationClient.getLastLocation()
                    .addOnSuccessListener(this::onLocationReceived)
                    .addOnFailureListener(this::showErrorState);
        } else {
            showErrorState(new CurrentLocationUnavailableException());
        }
    }

    private void onLocationReceived(Location location) {
        // Either coordinate being exactly 0 counts as unavailable, so a fix with latitude 0.0 on
        // the equator is rejected too.
        if (location == null || (location.getLongitude() == 0 || location.getLatitude() == 0)) {
            showErrorState(new CurrentLocationUnavailableException());
        } else {
            lastLocation = location;
            fetchNearbyPlaces();
        }
    }

    /**
     * Empty results for an empty query mean the search was cleared: cached nearby places are shown
     * if already fetched, otherwise a loading cell and a fresh fetch. A non-empty query with zero
     * results reaches buildSearchItems and shows a no-result cell.
     */
    private void onSearchResults(Bundle bundle) throws Exception {
        ArrayList<PlaceSearchResult> searchResults = bundle.getParcelableArrayList("KEY_PLACE_SEARCH_RESULTS");
        String logMessage = "Number of Search Results = " + hashCode() + " " + searchResults.size();
        List<ViewHolderModel> itemList;

        if (searchResults.isEmpty() &&
                TextUtils.isEmpty(searchQuery)) {
            if (hasFetchedPlaces) {
                showSavedPlaces();
            } else {
                showLoadingState();
                // If lastLocation is still null, fetchNearbyFromApi throws and onFetchFailed shows
                // the error cell in place of the loading cell.
                fetchNearbyPlaces();
            }
        } else {
            itemList = buildSearchItems(searchResults);
            items.clear();
            items.addAll(itemList);
            resultsSubject.onNext(new ListUpdate<>(0, itemList, getHeader()));
        }
    }

    /**
     * Records the query so result handlers can tell a cleared search from an empty result set.
     */
    private void performSearch(String query) throws Exception {
        searchQuery = query;
        Bundle args = new Bundle();
        args.putString("KEY_PLACE_SEARCH_QUERY", searchQuery);
        // The token is created only once and then reused for every later query while the holder
        // keeps it.
        if (sessionTokenHolder.getSessionToken() == null) {
            sessionTokenHolder.setSessionToken(new PlaceSearch.SerializedSessionToken(new PlaceAutocompleteRequest.SessionToken()));
        }
        args.putSerializable("KEY_SESSION_TOKEN", sessionTokenHolder.getSessionToken());
        // Emits the query and session token as a search request on bus event 6.
        eventBus.emit(6, args);
        if (!AddPlaceUtils.isEditableMode(mode)) {
            queryValiditySubject.onNext(!TextUtils.isEmpty(searchQuery));
        }
    }

    /**
     * Reverses onStart, dropping Rx subscriptions and bus listeners so a later onStart starts
     * clean.
     */
    @Override
    public void onStop() {
        dispose();
        eventBus.unsubscribe(this);
    }

    @Override
    public ListItemWrapper<NearbyListHeader> getHeader() {
        return headerItem;
    }

    @Override
    public List<ViewHolderModel> getItems() {
        return items;
    }

    /**
     * Selection streams are empty; list updates reach subscribers only through observeDeselected,
     * which returns resultsSubject.
     */
    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<NearbyListHeader>>> observeSelected() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<NearbyListHeader>>> observeSelectionChanges() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<NearbyListHeader>>> observeDeselected() {
        // resultsSubject is a PublishSubject, so a subscriber receives only updates published
        // after it subscribes.
        return resultsSubject;
    }

    @Override
    public void setTitleStream(Observable<String> titleStream) {
        searchQueries = titleStream;
    }

    @Override
    public String getTitle() {
        return headerItem.getTitle();
    }

    /**
     * Drops taps on error cells, which all use this id.
     */
    private static boolean isNotErrorEntry(String query) throws Exception {
        return !query.equals("ERROR_MESSAGE_ENTRY");
    }

    public Observable<PlaceSearchResult> getPlaceSearchResults() {
        return searchQueries
                .filter(NearbyPlacesPresenter::isNotErrorEntry)
                .map(this::resolvePlaceSearchResult);
    }

    /**
     * Resolves an id in a fixed order: the edited place, the current location, fetched foursquare
     * places, then stored search results. The current-location result uses lastLocation, or 0, 0
     * when no location has been received.
     */
    private PlaceSearchResult resolvePlaceSearchResult(String id) throws Exception {
        PlaceSearchResult placeSearchResult;
        double latitude = 0;
        double longitude = 0;
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
        }
        if (id.equals("PASSED_IN_PLACE_ENTITY_ID")) {
            placeSearchResult = new PlaceSearchResult(new Identifier("PASSED_IN_PLACE_ENTITY_ID"),
                    PlaceSearchResult.PlaceSearchType.PASSED_IN_PLACE_ENTITY,
                    editedPlace.getName(),
                    editedPlace.getAddress(),
                    editedPlace.getLatitude(),
                    editedPlace.getLongitude());
        } else if (id.equals("YOUR_CURRENT_LOCATION_ENTRY_ID")) {
            placeSearchResult = new PlaceSearchResult(new Identifier("YOUR_CURRENT_LOCATION_ENTRY_ID"),
                    PlaceSearchResult.PlaceSearchType.USER_CREATED,
                    null, null, latitude, longitude);
        } else if (foursquarePlacesById.containsKey(id)) {
            PlaceEntity foursquarePlace = foursquarePlacesById.get(id);
            placeSearchResult = new PlaceSearchResult(foursquarePlace.getId(), PlaceSearchResult.PlaceSearchType.FOURSQUARE,
                    foursquarePlace.getName(),
                    foursquarePlace.getAddress(),
                    foursquarePlace.getLatitude(),
                    foursquarePlace.getLongitude());
        } else {
            placeSearchResult = searchResultsById.get(id);
        }
        /**
         * circle places are not included here
         */
        return placeSearchResult;
    }

    /**
     * Looks up a fetched place by the id string its cell uses.
     */
    public PlaceEntity getFoursquarePlace(String id) {
        return foursquarePlacesById.get(id);
    }

    /**
     * Lists fetched places in fetch order and always appends the current-location cell last, so
     * even zero fetched places give a one-row list.
     */
    private void showSavedPlaces() {
        List<ViewHolderModel> items = new ArrayList<>();
        for (PlaceEntity place : foursquarePlaces) {
            NearbyListCell viewModel = new NearbyListCell(headerItem,
                    place.getId().toString(),
                    place.getName(),
                    place.getAddress(),
                    false, NearbyListCell.ErrorType.NONE);
            items.add(new ViewHolderModel(viewModel));
        }
        if (currentLocationCell == null) {
            currentLocationCell = new NearbyListCell(headerItem,
                    "YOUR_CURRENT_LOCATION_ENTRY_ID",
                    context.getString(R.string.your_current_location),
                    null,
                    R.drawable.ic_nav,
                    R.color.grape_500,
                    false,
                    NearbyListCell.ErrorType.NONE);
        }
        items.add(new ViewHolderModel(currentLocationCell));
        this.items.clear();
        this.items.addAll(items);
        resultsSubject.onNext(new ListUpdate<>(0, items, getHeader()));
    }

    /**
     * Replaces the list with a single loading cell.
     */
    void showLoadingState() {
        List<ViewHolderModel> items = new ArrayList<>();
        LoadingCell viewModel = new LoadingCell();
        items.add(new ViewHolderModel(viewModel));
        this.items.clear();
        this.items.addAll(items);
        resultsSubject.onNext(new ListUpdate<>(0, items, getHeader()));
    }

    /**
     * Takes the first circle, calls the API on the io scheduler and delivers the result or error
     * on the observe scheduler.
     */
    private void fetchNearbyPlaces() {
        addDisposable(circleObservable.firstElement()
                .flatMapSingle(this::fetchNearbyFromApi)
                .observeOn(getObserveScheduler())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(this::onFoursquarePlacesFetched,
                        this::onFetchFailed));
    }

    /**
     * Throws when no location is known; the error reaches onFetchFailed through the Rx chain.
     */
    private io.reactivex.SingleSource<PlacesEntity> fetchNearbyFromApi(CircleEntity circle) throws Exception {
        circleId = circle.getId().toString();
        String wifiScan = wifiScanProvider.getWifiScanJson(context);
        if (lastLocation == null) {
            throw new CurrentLocationUnavailableException();
        } else {
            return placesApi.getNearbyPlaces(circle.getId().toString(),
                    lastLocation.getLatitude(),
                    lastLocation.getLongitude(), wifiScan);
        }
    }

    /**
     * Each place's id comes from its id value, or its source id when the id is null; places with
     * neither are skipped. Kept places are rebuilt with a CompoundCircleId of that id and the
     * current circleId, and the list is redrawn.
     */
    private void onFoursquarePlacesFetched(PlacesEntity nearbyPlaces) throws Exception {
        hasFetchedPlaces = true;
        foursquarePlaces.clear();
        for (PlaceEntity place : nearbyPlaces.getPlaces()) {
            String placeId;
            if (place.getId() == null) {
                placeId = place.getSourceId();
            } else {
                placeId = place.getId().getValue();
            }
            if (TextUtils.isEmpty(placeId)) {
                continue;
            }
            String logMessage = "foursquare place " + place.getSourceId() + " name " + place.getName();
            if ((circlePlacesById == null || !circlePlacesById.containsKey(place.getSourceId()))) {
                // Skip places already saved in the circle and non-foursquare places.
                if (place.getSource() == PlaceSource.FOURSQUARE) {
                    PlaceEntity entity = new PlaceEntity(
                            new CompoundCircleId(placeId, circleId),
                            place.getName(),
                            place.getSource(),
                            place.getSourceId(),
                            place.getOwnerId(),
                            place.getLatitude(),
                            place.getLongitude(),
                            place.getRadius(),
                            place.getAddress(),
                            place.getPriceLevel(),
                            place.getWebsite(),
                            place.getSelectionType(),
                            place.getTypes()
                    );
                    foursquarePlacesById.put(entity.getId().toString(), entity);
                    foursquarePlaces.add(entity);
                }
            }
        }
        showSavedPlaces();
    }

    /**
     * Clearing the flag makes the next cleared search refetch instead of showing stale places.
     */
    private void onFetchFailed(Throwable throwable) throws Exception {
        hasFetchedPlaces = false;
        showErrorState(throwable);
    }

    /**
     * Hides the header and shows one error cell. An IOException with a known location shows
     * NO_NETWORK; every other case shows NO_LOCATION, so a network failure before any location was
     * received also shows NO_LOCATION.
     */
    void showErrorState(Throwable throwable) {
        L360Log.logError(TAG, "error happened while fetching nearby places", throwable);
        getHeader().getItem().setHidden(true);
        List<ViewHolderModel> items = new ArrayList<>();
        NearbyListCell viewModel;
        if (throwable instanceof IOException &&
                lastLocation != null) {
            viewModel = new NearbyListCell(headerItem,
                    "ERROR_MESSAGE_ENTRY",
                    "",
                    "",
                    true, NearbyListCell.ErrorType.NO_NETWORK);
        } else {
            viewModel = new NearbyListCell(headerItem,
                    "ERROR_MESSAGE_ENTRY",
                    "",
                    "",
                    true, NearbyListCell.ErrorType.NO_LOCATION );
        }
        items.add(new ViewHolderModel(viewModel));
        this.items.clear();
        this.items.addAll(items);
        resultsSubject.onNext(new ListUpdate<>(0, items, getHeader()));
    }

    /**
     * Zero results give one no-result error cell. Otherwise results whose id matches a saved
     * circle place's source id are skipped, and the rest are recorded in searchResultsById and
     * become cells, so if every result is already saved the list is empty.
     */
    private List<ViewHolderModel> buildSearchItems(ArrayList<PlaceSearchResult> searchResults) {
        List<ViewHolderModel> items = new ArrayList<>();

        if (searchResults.isEmpty()) {
            NearbyListCell viewModel = new NearbyListCell(headerItem,
                    "ERROR_MESSAGE_ENTRY",
                    "",
                    "",
                    true, NearbyListCell.ErrorType.NO_RESULT);
            items.add(new ViewHolderModel(viewModel));
        } else {
            for (PlaceSearchResult result : searchResults) {
                String id = result.getId().toString();
                if (circlePlacesById != null && (circlePlacesById.containsKey(id))) {
                    String logMessage = "skipping as already added as a place " + result.getName() + " id " + result.getId().toString();
                    continue;
                }
                searchResultsById.put(id, result);
                String logMessage = "Search result = " + result;
                NearbyListCell viewModel = new NearbyListCell(headerItem,
                        id,
                        result.getName(),
                        result.getAddress(),
                        false, NearbyListCell.ErrorType.NONE);
                items.add(new ViewHolderModel(viewModel));
            }
        }
        return items;
    }
}
