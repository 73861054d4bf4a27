/*
 * Produces the rows for the place-naming screen and pushes each new list to subscribers as a
 * ListUpdate. onStart first shows a single loading cell, then chooses a loader by screen type:
 * name suggestions filtered against the circle's saved places, or nearby places fetched for an
 * existing address. Each loader combines its source with the search query, rebuilds the whole list
 * on every emission, copies it into cells, emits it and fires the refresh signal. setSearchQuery
 * must be called before onStart, because both loaders read searchQuery directly.
 */
package com.miritec.koko.places.add.naming.suggestions;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.shared.utils.MiscUtils;
import com.miritec.koko.R2;
import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.base_ui.cells.LoadingCell;
import com.miritec.koko.places.add.naming.PlaceNameHeader;
import com.miritec.koko.places.add.naming.PlaceNameInteractor;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.localstore.PlaceSelectionType;
import com.miritec.model_store.base.localstore.PlaceSource;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.PlaceRepository;
import com.miritec.placesearch.PlaceSearchResult;
import com.miritec.utils360.StringUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlaceNameSuggestionPresenter extends BaseListInteractor<ViewHolderModel, ListItemWrapper<PlaceNameHeader>> {

    /**
     * Candidate names to suggest; the public constructor resolves them to strings and stores them
     * as excludedNames, which loadSuggestions then narrows.
     */
    private static final int[] hintResIds = {
            R2.string.add_home_home_name,
            R2.string.place_work,
            R2.string.place_school,
            R2.string.place_gym,
            R2.string.place_park,
            R2.string.place_grocery_store,
            R2.string.place_shop,
            R2.string.place_cafe,
            R2.string.place_restaurant
    };

    private final Flowable<List<PlaceEntity>> placesSource;
    private PlaceNameInteractor.NamePlaceScreenType screenType;
    private String circleId;
    /**
     * Centre for the nearby-place request and for the custom entry; it must be non-null on the
     * existing-address path.
     */
    LatLng location;
    private Observable<String> searchQuery;
    /**
     * A BehaviorSubject replays its latest value, so a late subscriber to getRefreshSignal still
     * receives the last load's signal.
     */
    private BehaviorSubject<Object> refreshSubject;
    /**
     * Replaced wholesale by every loader emission; getItems hands out this same list, not a copy.
     */
    private final List<ViewHolderModel> cells;
    private final ListItemWrapper<PlaceNameHeader> header;
    /**
     * Holds the nearby places kept from the last empty-query emission; non-empty queries search
     * only this list.
     */
    private ArrayList<PlaceEntity> savedPlaces;
    private List<String> excludedNames;

    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<PlaceNameHeader>>> itemsSubject;
    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<PlaceNameHeader>>> errorSubject;
    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<PlaceNameHeader>>> progressSubject;

    private KokoNetworkApi placesApi;
    private Context context;
    private Observable<String> searchTextStream;
    private String sessionId;
    private PlaceSearchResult searchResult ;

    public void setSearchQuery(Observable<String> searchQuery) {
        this.searchQuery = searchQuery;
    }

    public Observable<String> getSearchTextStream() {
        return searchTextStream;
    }

    public void setSearchResult(PlaceSearchResult searchResult) {
        this.searchResult = searchResult;
    }


    /** CONSTRUCTORS */

    public PlaceNameSuggestionPresenter(Scheduler subscribeScheduler, Scheduler observeScheduler,
            Flowable<List<PlaceEntity>> placesSource, PlaceNameInteractor.NamePlaceScreenType screenType,
            String circleId, LatLng location, KokoNetworkApi placesApi, Context context) {
        // Resolves hintResIds to strings through PlaceRepository and derives the session id from
        // MiscUtils.getWifiScanJson; the package-private constructor takes these values directly.
        this(subscribeScheduler, observeScheduler, placesSource, screenType, circleId, location, placesApi,
                PlaceRepository.getStringsFromIds(hintResIds, context), MiscUtils.getWifiScanJson(context), context);
    }

    PlaceNameSuggestionPresenter(Scheduler subscribeScheduler, Scheduler observeScheduler,
                                 Flowable<List<PlaceEntity>> placesSource,
                                 PlaceNameInteractor.NamePlaceScreenType screenType,
                                 String circleId, LatLng location,
                                 KokoNetworkApi placesApi, List<String> excludedNames, String sessionId,
                                 Context context) {
        super(subscribeScheduler, observeScheduler);
        this.placesSource = placesSource;
        this.screenType = screenType;
        this.circleId = circleId;
        this.location = location;
        this.placesApi = placesApi;
        this.context = context;

        this.progressSubject = PublishSubject.create();
        this.errorSubject = PublishSubject.create();
        this.refreshSubject = BehaviorSubject.create();
        this.itemsSubject = PublishSubject.create();
        this.cells = new ArrayList<>();

        this.header = new ListItemWrapper<>(
                new PlaceNameHeader(screenType.equals(PlaceNameInteractor.NamePlaceScreenType.NAME_EXISTING_ADDRESS)));

        this.savedPlaces = new ArrayList<>();
        this.excludedNames = excludedNames;
        this.sessionId = sessionId;
    }

    /** PUBLIC STREAMS AND METHODS */

    @Override
    public ListItemWrapper<PlaceNameHeader> getHeader() {
        return header;
    }

    @Override
    public List<ViewHolderModel> getItems() {
        return cells;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<PlaceNameHeader>>> observeSelected() {
        return progressSubject;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<PlaceNameHeader>>> observeSelectionChanges() {
        return errorSubject;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<PlaceNameHeader>>> observeDeselected() {
        return itemsSubject;
    }

    @Override
    public void setTitleStream(Observable<String> titleStream) {
        this.searchTextStream = titleStream;
    }

    @Override
    public String getTitle() {
        return header.getTitle();
    }


    /** UI METHODS */

    @Override
    public void onStart() {
        showLoadingCells();

        if (screenType.equals(PlaceNameInteractor.NamePlaceScreenType.NAME_EXISTING_ADDRESS)) {
            loadExistingAddressPlaces();
        }
        else {
            loadSuggestions();
        }
    }

    /**
     * Keeps, in input order, the suggestions whose lower-cased form matches no saved place name;
     * for example, a saved place named work removes the suggestion Work. Each saved place name is
     * lower-cased, so it must be non-null.
     */
    private List<String> filterExcludedNames(List<PlaceEntity> saved, List<String> recommendedSuggestions) {
        List<String> recommendedSuggestionsFiltered = new ArrayList<>();
        Set<String> savedNames = new HashSet<>();
        for(PlaceEntity place: saved) {
            savedNames.add(place.getName().toLowerCase());
        }

        for(String suggestion: recommendedSuggestions) {
            if(!savedNames.contains(suggestion.toLowerCase())) {
                recommendedSuggestionsFiltered.add(suggestion);
            }
        }

        return recommendedSuggestionsFiltered;
    }

    @Override
    public void onStop() {
        dispose();
    }

    public Observable<Object> getRefreshSignal() {
        // hide() exposes only the Observable side, so callers cannot push signals themselves.
        return refreshSubject.hide();
    }

    void loadSuggestions() {
        // combineLatest waits until both sources have emitted, then rebuilds on every new place
        // list or query. startWith("") lets the first place list produce rows before any typing,
        // and LATEST keeps only the newest query if the combiner falls behind.
        Flowable<List<ViewHolderModel>> placeCellsStream = Flowable.combineLatest(placesSource,
                searchQuery.startWith("").toFlowable(BackpressureStrategy.LATEST), (places, query) -> {
                    List<String> placeNames = filterExcludedNames(places, excludedNames);
                    boolean match = false;
                    List<ViewHolderModel> curCells = new ArrayList<>();
                    for (String placeName : placeNames) {
                        // Exact match is checked against the filtered names only: with Work
                        // already saved and the query work, nothing matches, so work is appended
                        // as its own row.
                        if(placeName.equalsIgnoreCase(query)) {
                            match = true;
                        }
                        // Substring test: with the names Home, Park and Cafe and the query a, Park
                        // and Cafe are kept in list order; an empty query keeps every name.
                        if (placeName.toLowerCase().contains(query.toLowerCase())) {
                            curCells.add(new ViewHolderModel(
                                    new PlaceNameSuggestionCell(header, placeName)));
                        }
                    }
                    // A non-empty query that equals no listed name becomes the last row as a
                    // free-typed name; a query that no name contains yields that single row.
                    if(!match && !StringUtils.isEmpty(query)) {
                        curCells.add(new ViewHolderModel(
                                new PlaceNameSuggestionCell(header, query)));
                    }
                    return curCells;
                });

        // subscribeOn moves the upstream work onto the subscribe scheduler wherever it sits, while
        // observeOn delivers lists on the observe scheduler, where cells is updated.
        addDisposable(placeCellsStream
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(cellList -> {
                    // Replacing rather than appending keeps getItems equal to the last emitted
                    // list.
                    cells.clear();
                    cells.addAll(cellList);
                    itemsSubject.onNext(new ListUpdate<>(0, cellList, getHeader()));
                }));

        //refresh signal
        refreshSubject.onNext(new Object());
    }

    void loadExistingAddressPlaces() {
        // The nearby-places request is made once per load. Rows appear only after its response, so
        // the loading cell stays until then, and a failure goes to the error handler below.
        Flowable<List<ViewHolderModel>> placeCellsStream = Flowable.combineLatest(
                placesApi.getNearbyPlaces(this.circleId, location.latitude, location.longitude, sessionId)
                        .toFlowable(),
                searchQuery.startWith("").toFlowable(BackpressureStrategy.LATEST), (response, query) -> {
                    List<ViewHolderModel> curCells = new ArrayList<>();

                    // With an empty query, savedPlaces is rebuilt from the response. With any
                    // other query, the kept savedPlaces are searched and the response is ignored,
                    // so typing sends no new request.
                    if (!StringUtils.isEmpty(query)) {
                        String queryCaseInsensitive = query.toLowerCase();
                        // A place matches when its name or address contains the query, ignoring
                        // case; a null name or address is skipped rather than matched.
                        for (PlaceEntity place : savedPlaces) {
                            //filter based on search query
                            if (TextUtils.isEmpty(query)
                                    || (place.getName() != null && place.getName().toLowerCase().contains(queryCaseInsensitive))
                                    || (place.getAddress() != null && place.getAddress().toLowerCase().contains(queryCaseInsensitive))) {
                                curCells.add(new ViewHolderModel(createPlaceCell(place, false)));
                            }
                        }

                        // The typed text becomes a user-created entry at the screen location, with
                        // the fixed id CUSTOM_LOCATION_ENTRY_ID in this circle, and always comes
                        // after any matches.
                        PlaceEntity customLocation = new PlaceEntity(
                                new CompoundCircleId("CUSTOM_LOCATION_ENTRY_ID", circleId),
                                query, PlaceSource.USER_CREATED,
                                null, null, location.latitude, location.longitude,
                                304.8f, null, 0, null,
                                PlaceSelectionType.THIRD_PARTY, null);
                        curCells.add(new ViewHolderModel(createPlaceCell(customLocation, true)));
                    }
                    else {
                        // Cleared first so that repeated empty-query emissions, such as after the
                        // user deletes the query, do not duplicate places.
                        savedPlaces.clear();
                        for (PlaceEntity place : response.getPlaces()) {
                            // Uses the entity id's value, or sourceId when there is no id. A place
                            // with no usable id, or from the excluded source, is left out of both
                            // savedPlaces and the rows.
                            String id = place.getId() == null ? place.getSourceId() : place.getId().getValue();
                            if (!StringUtils.isEmpty(id) && place.getSource() != PlaceSource.LIFE360) {
                                // The copy is re-keyed under this circle, so later searches work
                                // on circle-scoped entities, while the row itself is built from
                                // the original place.
                                PlaceEntity importedPlace = new PlaceEntity(
                                        new CompoundCircleId(id, circleId),
                                        place.getName(), place.getSource(), place.getSourceId(),
                                        place.getOwnerId(), place.getLatitude(), place.getLongitude(),
                                        place.getRadius(), place.getAddress(), place.getPriceLevel(),
                                        place.getWebsite(), place.getSelectionType(), place.getTypes());
                                savedPlaces.add(importedPlace);
                                curCells.add(new ViewHolderModel(createPlaceCell(place, false)));
                            }
                        }
                    }
                    return curCells;
                });

        addDisposable(placeCellsStream
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(cellList -> {
                    cells.clear();
                    cells.addAll(cellList);
                    itemsSubject.onNext(new ListUpdate<>(0, cellList, getHeader()));
                }, throwable -> {
                    cells.clear();
                    itemsSubject.onNext(new ListUpdate<>(0, new ArrayList<ViewHolderModel>(), getHeader()));
                }));

        //refresh signal
        refreshSubject.onNext(new Object());
    }

    /**
     * Custom entries get the plus icon and other places the default pin; both use grape_500 and
     * the place's own name and address.
     */
    private PlaceNameSuggestionCell createPlaceCell(PlaceEntity place, boolean isCustomLocation) {
        if (isCustomLocation) {
            return new PlaceNameSuggestionCell(header, place.getName(), place.getAddress(),
                    R2.drawable.ic_plus, R2.color.grape_500);
        } else {
            return new PlaceNameSuggestionCell(header, place.getName(), place.getAddress(),
                    R2.drawable.place_type_default_pin, R2.color.grape_500);
        }
    }

    /**
     * Shows a single LoadingCell as the whole list until a loader's first emission replaces it.
     */
    void showLoadingCells() {
        List<ViewHolderModel> list = new ArrayList<>();
        LoadingCell cell = new LoadingCell();
        list.add(new ViewHolderModel(cell));

        cells.clear();
        cells.addAll(list);
        itemsSubject.onNext(new ListUpdate<>(0, list, getHeader()));
    }
}
