/*
 * Builds the check-in suggestion list: nearby places from the network, a current-location row,
 * and, while the user types, a filtered list plus a row for the typed text. onStart gets a
 * location first, either one already set or the last known fix from the fused location client.
 * loadPlaces then takes the first circle, asks the API for places near that location and turns the
 * results into cells. Each published list replaces items and is emitted on updateSubject.
 * placesById maps the id of each offered row to a PlaceEntity, including the synthetic
 * current-location and custom entries, so findPlaceEntity can resolve the row a user chose.
 */
package com.miritec.koko.places.checkin.suggestions;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.MiscUtils;
import com.miritec.koko.R;
import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.base_ui.cells.LoadingCell;
import com.miritec.koko.places.checkin.CheckInHeader;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.localstore.PlaceSelectionType;
import com.miritec.model_store.base.localstore.PlaceSource;
import com.miritec.model_store.base.localstore.PlacesEntity;
import com.miritec.model_store.places.CompoundCircleId;

import io.reactivex.SingleSource;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CheckInSuggestionPresenter extends BaseListInteractor<ViewHolderModel, ListItemWrapper<CheckInHeader>> {

    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<CheckInHeader>>> itemsSubject = PublishSubject.create();

    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<CheckInHeader>>> selectionSubject = PublishSubject.create();

    final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<CheckInHeader>>> updateSubject = PublishSubject.create();

    /**
     * A copy of the most recently published list, which getItems returns.
     */
    private final List<ViewHolderModel> items = new ArrayList<>();

    private final ListItemWrapper<CheckInHeader> header = new ListItemWrapper<>(new CheckInHeader());

    private KokoNetworkApi api;

    private Context context;

    private String circleId;

    private FusedLocationProviderClient locationClient;

    Location location;

    /**
     * Holds the results of the latest load only; buildItems filters this list.
     */
    private ArrayList<PlaceEntity> placeEntities;

    /**
     * Keyed by the same string each cell was given as its source id. Entries are added or
     * overwritten and never removed.
     */
    private HashMap<String, PlaceEntity> placesById;

    private Observable<CircleEntity> circleStream;

    private String userAgent;

    private CheckInSuggestionCell currentLocationCell;

    private io.reactivex.Observable<String> searchInput;

    private io.reactivex.Observable<String> searchTextStream;

    public io.reactivex.Observable<String> getSearchTextStream() {
        return searchTextStream;
    }

    public Location getLocation() {
        return location;
    }

    public CheckInSuggestionPresenter(io.reactivex.Scheduler subscribeScheduler,
                                      io.reactivex.Scheduler observeScheduler,
                                      Observable<CircleEntity> circleStream,
                                      Context context,
                                      KokoNetworkApi api) {

        // The string from MiscUtils.getWifiScanJson is passed to the API as the userAgent argument
        // of every nearby-places request.
        this(subscribeScheduler, observeScheduler, circleStream, context, api, MiscUtils.getWifiScanJson(context));
    }

    CheckInSuggestionPresenter(io.reactivex.Scheduler subscribeScheduler,
                               io.reactivex.Scheduler observeScheduler,
                               Observable<CircleEntity> circleStream,
                               Context context,
                               KokoNetworkApi api,
                               String userAgent) {

        super(subscribeScheduler, observeScheduler);

        this.api = api;
        this.context = context;
        this.circleStream = circleStream;
        this.userAgent = userAgent;

        this.placesById = new HashMap<>();
        this.placeEntities = new ArrayList<>();
    }


    @Override
    public ListItemWrapper<CheckInHeader> getHeader() {
        return header;
    }

    @Override
    public List<ViewHolderModel> getItems() {
        return items;
    }

    @Override
    public io.reactivex.Observable<ListUpdate<ViewHolderModel, ListItemWrapper<CheckInHeader>>> observeSelected() {
        return itemsSubject;
    }

    @Override
    public io.reactivex.Observable<ListUpdate<ViewHolderModel, ListItemWrapper<CheckInHeader>>> observeSelectionChanges() {
        return selectionSubject;
    }

    @Override
    public io.reactivex.Observable<ListUpdate<ViewHolderModel, ListItemWrapper<CheckInHeader>>> observeDeselected() {
        return updateSubject;
    }

    @Override
    public void setTitleStream(io.reactivex.Observable<String> searchTextStream) {
        this.searchTextStream = searchTextStream;
    }

    @Override
    public String getTitle() {
        return header.getTitle();
    }

    /**
     * searchInput must already be set through setSearchInput, because it is used at the end of
     * this method.
     */
    @Override
    public void onStart() {
        if (location == null) {
            // Without location permission nothing is published here, and places are not loaded
            // until a location is available.
            if (AndroidUtils.isLocationPermissionGranted(context)) {

                locationClient = LocationServices.getFusedLocationProviderClient(context);

                // The list shows the current-location row and a loading row while the last known
                // location is fetched.
                publishCells(true);

                locationClient.getLastLocation().addOnSuccessListener(this::updateLocation);
            }
        } else {
            publishCells(false);

            loadPlaces();
        }

        addDisposable(searchInput
                .map(this::buildItems)
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(this::publishItems));
    }

    /**
     * getLastLocation can deliver null; that case is ignored, so the list keeps its loading row.
     */
    private void updateLocation(Location location) {

        if (location != null) {
            this.location = location;

            PlaceEntity locationEntity = new PlaceEntity(
                    new CompoundCircleId("YOUR_CURRENT_LOCATION_ENTRY_ID", circleId),
                    null,
                    PlaceSource.USER_CREATED,
                    null,
                    null,
                    this.location.getLatitude(),
                    this.location.getLongitude(),
                    304.8F,
                    null,
                    0,
                    null,
                    PlaceSelectionType.CURRENT_LOCATION,
                    null
            );

            // Stores the current position before loadPlaces, so the entry exists even if the
            // request fails.
            placesById.put("YOUR_CURRENT_LOCATION_ENTRY_ID", locationEntity);

            loadPlaces();
        }
    }

    /**
     * Filters the latest places by a case-insensitive substring match on name or address. Example:
     * the text "caf" keeps a place named "Blue Cafe". Matching places come first; the last row is
     * the current-location row when the text is empty, otherwise a custom row titled with the
     * text.
     */
    private List buildItems(String searchText) throws Exception {

        final String searchLower = searchText.toLowerCase();

        List<ViewHolderModel> newItems = new ArrayList<>();

        for (PlaceEntity entity : placeEntities) {
            if (TextUtils.isEmpty(searchText)
                    || (entity.getName() != null && entity.getName().toLowerCase().contains(searchLower))
                    || (entity.getAddress() != null && entity.getAddress().toLowerCase().contains(searchLower))) {

                newItems.add(new ViewHolderModel(toCell(entity)));
            }
        }

        if (TextUtils.isEmpty(searchText)) {
            newItems.add(new ViewHolderModel(getCurrentLocationCell()));

        } else {
            CheckInSuggestionCell cell = new CheckInSuggestionCell(header, "CUSTOM_LOCATION_ENTRY_ID", searchText, null);
            newItems.add(new ViewHolderModel(cell));

            // With no location yet, the custom entry falls back to coordinates 0.0, 0.0.
            double latitude = 0.0;
            double longitude = 0.0;

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

            PlaceEntity placeEntity = new PlaceEntity(
                    new CompoundCircleId("CUSTOM_LOCATION_ENTRY_ID", circleId),
                    searchText,
                    PlaceSource.USER_CREATED,
                    null,
                    null,
                    latitude,
                    longitude,
                    304.8F,
                    null,
                    0,
                    null,
                    PlaceSelectionType.THIRD_PARTY,
                    null
            );

            // Each new search text overwrites the previous custom entry, so only the latest text
            // can be resolved.
            placesById.put("CUSTOM_LOCATION_ENTRY_ID", placeEntity);
        }

        return newItems;
    }

    /**
     * Runs on the observe scheduler and replaces the whole list, the same way onPlacesLoaded does.
     */
    private void publishItems(List viewHolderModels) throws Exception {
        items.clear();
        items.addAll(viewHolderModels);

        updateSubject.onNext(new ListUpdate(0, viewHolderModels, getHeader()));
    }

    @Override
    public void onStop() {
        dispose();
    }

    /**
     * Returns null for an id that no published list or location update has registered.
     */
    public PlaceEntity findPlaceEntity(String placeId) {
        if (placesById != null) {
            return placesById.get(placeId);
        }

        return null;
    }

    void loadPlaces() {

        // Each call adds another subscription, and onPlacesLoaded replaces placeEntities.
        addDisposable(circleStream.firstElement()
                .flatMapSingle(this::requestPlaces)
                .observeOn(getObserveScheduler())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(this::onPlacesLoaded, CheckInSuggestionPresenter::handleError));
    }

    /**
     * Sets circleId before the request, so entities built after the first load carry the circle's
     * id. location must be non-null here, and both callers of loadPlaces ensure this.
     */
    private io.reactivex.SingleSource<PlacesEntity> requestPlaces(CircleEntity circleEntity) throws Exception {

        circleId = circleEntity.getId().toString();

        return api.getNearbyPlaces(circleEntity.getId().toString(), location.getLatitude(), location.getLongitude(), userAgent);
    }

    private void onPlacesLoaded(PlacesEntity input) throws Exception {

        List<ViewHolderModel> newItems = new ArrayList<>();

        placeEntities.clear();

        for (PlaceEntity placeEntity : input.getPlaces()) {
            // Uses the id's value when the place has an id and falls back to the source id
            // otherwise; places with neither are skipped.
            String sourceId = placeEntity.getId() == null ? placeEntity.getSourceId() : placeEntity.getId().getValue();

            if (TextUtils.isEmpty(sourceId)) {
                continue;
            }

            // Rebuilds the entity with a CompoundCircleId of the chosen source id and this circle,
            // keeping every other field the same.
            PlaceEntity fixedEntity = new PlaceEntity(
                    new CompoundCircleId(sourceId, circleId),
                    placeEntity.getName(),
                    placeEntity.getSource(),
                    placeEntity.getSourceId(),
                    placeEntity.getOwnerId(),
                    placeEntity.getLatitude(),
                    placeEntity.getLongitude(),
                    placeEntity.getRadius(),
                    placeEntity.getAddress(),
                    placeEntity.getPriceLevel(),
                    placeEntity.getWebsite(),
                    placeEntity.getSelectionType(),
                    placeEntity.getTypes()
            );

            placesById.put(fixedEntity.getId().toString(), fixedEntity);
            // placeEntities is cleared at the start of each load, so buildItems searches only the
            // latest results.
            placeEntities.add(fixedEntity);

            newItems.add(new ViewHolderModel(toCell(fixedEntity)));
        }

        // The current-location row always comes last, after the loaded places.
        newItems.add(new ViewHolderModel(getCurrentLocationCell()));

        items.clear();
        items.addAll(newItems);

        updateSubject.onNext(new ListUpdate(0, newItems, getHeader()));
    }

    /**
     * Creates the row once and reuses it, but refreshes the current-location entry in placesById
     * on every call so it holds the latest coordinates, or 0.0, 0.0 with no location.
     */
    private CheckInSuggestionCell getCurrentLocationCell() {
        if (currentLocationCell == null) {

            currentLocationCell = new CheckInSuggestionCell(header, "YOUR_CURRENT_LOCATION_ENTRY_ID",
                    context.getString(R.string.send_current_location),
                    null,
                    R.drawable.ic_nav,
                    R.color.grape_500
            );

        }

        double latitude = 0.0;
        double longitude = 0.0;

        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        PlaceEntity placeEntity = new PlaceEntity(
                new CompoundCircleId("YOUR_CURRENT_LOCATION_ENTRY_ID", circleId),
                null,
                PlaceSource.USER_CREATED,
                null,
                null,
                latitude,
                longitude,
                304.8F,
                null,
                0,
                null,
                PlaceSelectionType.CURRENT_LOCATION,
                null
        );

        placesById.put("YOUR_CURRENT_LOCATION_ENTRY_ID", placeEntity);

        return currentLocationCell;
    }

    /**
     * Places from the source checked here get the home icon with a pink tint; every other source
     * gets the default pin with a grape tint.
     */
    private CheckInSuggestionCell toCell(PlaceEntity placeEntity) {
        if (placeEntity.getSource() == PlaceSource.LIFE360) {
            return new CheckInSuggestionCell(header, placeEntity.getId().toString(), placeEntity.getName(),
                    placeEntity.getAddress(), R.drawable.ic_home_koko, R.color.pink_500);
        }

        return new CheckInSuggestionCell(header, placeEntity.getId().toString(), placeEntity.getName(),
                placeEntity.getAddress(), R.drawable.place_type_default_pin, R.color.grape_500);
    }

    /**
     * The same stream drives both the header's suggestions and the filtering that onStart
     * subscribes to.
     */
    public void setSearchInput(io.reactivex.Observable<String> searchStream) {
        this.searchInput = searchStream;

        this.header.getItem().observeSuggestions(searchStream);
    }

    /**
     * Example: with true the list becomes the current-location row followed by a loading row; with
     * false it is only the loading row.
     */
    void publishCells(boolean addCurrentLocation) {

        List<ViewHolderModel> newItems = new ArrayList<>();

        if (addCurrentLocation) {
            newItems.add(0, new ViewHolderModel(getCurrentLocationCell()));
        }

        LoadingCell loadingCell = new LoadingCell();

        newItems.add(new ViewHolderModel(loadingCell));

        items.clear();
        items.addAll(newItems);

        updateSubject.onNext(new ListUpdate(0, newItems, getHeader()));
    }

    /**
     * When a load fails, onPlacesLoaded never runs, so the loading row stays in the list.
     */
    private static void handleError(Throwable e) throws Exception {
        // errors from loading nearby places are ignored
    }
}
