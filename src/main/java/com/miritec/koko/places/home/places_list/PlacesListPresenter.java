/*
 * Builds the places screen list from a stream of place entities, the active circle, a suggestions
 * feature flag, premium state and the selected place type. onStart wires these into two combined
 * streams, and each of them calls updateList on every emission. updateList builds the rows: an
 * add-place cell first, then one PlaceListCell per place sorted by name, then suggestion cells
 * when the flag is true. The result replaces items and is pushed on listUpdates. Cell clicks come
 * back through shared subjects exposed by addPlaceStream, searchTextChanges and
 * suggestionSelections, and onStop disposes what onStart registered.
 */
package com.miritec.koko.places.home.places_list;

import android.content.Context;
import android.util.Pair;

import com.miritec.android.core.models.gson.Features;
import com.miritec.koko.R;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.places.home.PlacesHomeHeaderItem;
import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The presenter for the places view
 */
public class PlacesListPresenter
        extends
        BaseListInteractor<ViewHolderModel, ListItemWrapper<PlacesHomeHeaderItem>> {

    /**
     * Input streams are held as Observables; the protected constructor converts the Flowable
     * sources before they arrive here.
     */
    private final Observable<List<PlaceEntity>> placeEntities;
    private final Observable<CircleEntity> circle;
    private final Observable<CirclePremiumState> premiumState;
    private final Observable<Integer> selectedPlaceType;

    /**
     * Set only through setTitleStream and returned as-is by searchTextStream, so it is null until
     * a title stream is supplied.
     */
    private Observable<String> searchText;

    /**
     * Carries every rebuilt list. It is created in the constructor and exposed through
     * observeDeselected.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<PlacesHomeHeaderItem>>> listUpdates
            ;

    private Context appContext;
    /**
     * Number of places with alerts in the most recent buildPlaceItems pass; each pass overwrites
     * it.
     */
    private int alertCount;

    private final PlaceRepository suggestionHelper;

    /**
     * One header wrapper shared by every cell built here. Each cell's key includes this header's
     * key identifier.
     */
    private final ListItemWrapper<PlacesHomeHeaderItem> itemHolder = new ListItemWrapper<>(
            new PlacesHomeHeaderItem());
    /**
     * updateList clears and refills this list, and getItems returns this same list object.
     */
    final List<ViewHolderModel> items = new ArrayList<>();

    /**
     * placeClicks and suggestionClicks are handed to every place and suggestion cell.
     * addPlaceClicks is fed by relaying each add cell's own stream.
     */
    private PublishSubject addPlaceClicks;
    private PublishSubject<String> placeClicks;
    private PublishSubject<Integer> suggestionClicks;
    /**
     * Derived from circle in the protected constructor, so it emits once for each circle emission.
     */
    private Observable<Boolean> suggestionsEnabled;

    public Observable<String> searchTextStream() {
        return searchText;
    }

    protected PlacesListPresenter(Scheduler subscribeScheduler,
            Scheduler observerScheduler,
            Flowable<List<PlaceEntity>> placeEntities,
            Observable<CircleEntity> circle,
            Flowable<CirclePremiumState> premiumState,
            Observable<Integer> selectedPlaceType,
            PlaceRepository placeRepository,
            Context appContext) {
        // Converts both Flowable inputs to Observables and derives the suggestions flag by mapping
        // each circle emission to a feature check, then delegates to the private constructor.
        this(subscribeScheduler, observerScheduler, placeEntities.toObservable(),
                circle, premiumState.toObservable(), selectedPlaceType,
                circle.map(circleEntity -> isSuggestionsEnabled(appContext, circleEntity)),
                placeRepository, appContext);
    }

    private static Boolean isSuggestionsEnabled(final Context appContext, CircleEntity circle)
            throws Exception {
        // The answer comes from the "placeSuggestions" feature for the active circle; the circle
        // argument only feeds the map call and is not read.
        return Features.isEnabledForActiveCircle(appContext, "placeSuggestions");
    }

    /**
     * Creates listUpdates and the three click subjects up front, so the stream accessors return
     * non-null values even before onStart.
     */
    private PlacesListPresenter(Scheduler subscribeScheduler,
            Scheduler observerScheduler,
            Observable<List<PlaceEntity>> placeEntities,
            Observable<CircleEntity> circle,
            Observable<CirclePremiumState> premiumState,
            Observable<Integer> selectedPlaceType,
            Observable<Boolean> suggestionsEnabled,
            PlaceRepository suggestionHelper,
            Context appContext) {
        super(subscribeScheduler, observerScheduler);
        this.placeEntities = placeEntities;
        this.circle = circle;
        this.premiumState = premiumState;
        this.selectedPlaceType = selectedPlaceType;
        listUpdates = PublishSubject.create();
        this.appContext = appContext;
        addPlaceClicks = PublishSubject.create();
        placeClicks = PublishSubject.create();
        suggestionClicks = PublishSubject.create();

        this.suggestionsEnabled = suggestionsEnabled;
        this.suggestionHelper = suggestionHelper;
    }

    @Override
    public ListItemWrapper<PlacesHomeHeaderItem> getHeader() {
        return itemHolder;
    }

    @Override
    public List<ViewHolderModel> getItems() {
        return items;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<PlacesHomeHeaderItem>>> observeSelected() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<PlacesHomeHeaderItem>>> observeDeselected() {
        // Only observeDeselected carries list updates; observeSelected and observeSelectionChanges
        // return empty streams.
        return listUpdates;
    }

    @Override
    public void setTitleStream(Observable<String> titleStream) {
        this.searchText = titleStream;
    }

    @Override
    public String getTitle() {
        return itemHolder.getTitle();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<PlacesHomeHeaderItem>>> observeSelectionChanges() {
        return Observable.empty();
    }

    @Override
    public void onStart() {

        // Sorting and cell building run on the subscribe scheduler, and the results are delivered
        // on the observe scheduler.
        Observable<PlaceLists> rawPlacesList = placeEntities
                .subscribeOn(getSubscribeScheduler())
                .map(this::buildPlaceItems)
                .observeOn(getObserveScheduler());

        // combineLatest waits until circle, flag, place lists and premium state have each emitted
        // at least once, then emits again on any later change. Premium state only triggers a new
        // emission, because combineState does not keep its value.
        Observable<CombinedState> placesStateList = Observable.combineLatest(circle, suggestionsEnabled,
                rawPlacesList, premiumState.subscribeOn(Schedulers.computation())
                        .observeOn(Schedulers.computation()),
                PlacesListPresenter::combineState);

        // Pairs the latest selected place type with the latest combined state, so a new selection
        // alone rebuilds the list. onSuggestionsPair does not use the integer itself.
        Observable<Pair<Integer, CombinedState>> placesListPairs =
                Observable.combineLatest(selectedPlaceType
                                .subscribeOn(getSubscribeScheduler())
                                .observeOn(getObserveScheduler()),
                        placesStateList, Pair::create);

        // Both subscriptions end in updateList. Each subscription to placesStateList builds its
        // own operator chain, so buildPlaceItems runs once per path for each place list emitted,
        // and the list can be rebuilt twice for one change.
        addDisposable(placesStateList
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .subscribe(this::onCombinedState));

        addDisposable(placesListPairs
                .observeOn(getObserveScheduler())
                .subscribe(this::onSuggestionsPair));
    }

    /**
     * Sorts the input in place, then builds one PlaceListCell per place, keyed by its id string,
     * and collects the names in the same order. For example, places "A" with alerts and "b"
     * without give names [A, b] and alertCount 1. An empty list gives two empty lists and a count
     * of 0.
     */
    private PlaceLists buildPlaceItems(List<PlaceEntity> list) throws Exception {
        List<String> placeNames = new ArrayList<>();
        List<ViewHolderModel> placeItems = new ArrayList<>();
        int alertCount = 0;

        for (PlaceEntity place : sortPlaces(list)) {
            PlaceListCell placeItem =
                    new PlaceListCell(itemHolder,
                            place.getId().toString(),
                            place.getName(),
                            place.isHasAlerts(),
                            placeClicks);
            placeItems.add(new ViewHolderModel(placeItem));
            placeNames.add(place.getName());

            if (place.isHasAlerts()) {
                alertCount++;
            }

            place.toString();
        }

        this.alertCount = alertCount;

        return new PlaceLists(placeNames, placeItems);
    }

    private static CombinedState combineState(CircleEntity circle,
            Boolean suggestionsEnabled, PlaceLists lists,
            CirclePremiumState premiumState) throws Exception {

        // Packs only the three values that updateList needs.
        return new CombinedState(suggestionsEnabled, circle, lists);
    }

    private void onCombinedState(CombinedState list) throws Exception {
        // This path and onSuggestionsPair both pass the same three fields to updateList.
        updateList(list.suggestionsEnabled, list.circle, list.lists);
    }

    private void onSuggestionsPair(Pair<Integer, CombinedState> pair) throws Exception {
        updateList(pair.second.suggestionsEnabled, pair.second.circle,
                pair.second.lists);
    }

    /**
     * Rows are ordered as place rows, then suggestions when the flag is true, then the add cell
     * inserted at index 0. For example, two places and one suggestion give [add, place, place,
     * suggestion]. A new AddPlaceListCell is built on each call with the circle name placed in its
     * title string, and its clicks are relayed to addPlaceClicks.
     */
    void updateList(Boolean suggestionsEnabled, CircleEntity circle, PlaceLists lists) {
        List<ViewHolderModel> allItems = new ArrayList<>();
        allItems.addAll(lists.placeItems);

        if (suggestionsEnabled) {
            allItems.addAll(buildSuggestions(circle.getId().getValue(), lists.placeNames));
        }

        AddPlaceListCell addPlaceItem = new AddPlaceListCell(itemHolder,
                appContext.getString(R.string.x_places_title, circle.getName()));
        addPlaceItem.addClickStream().subscribe(this::onAddPlaceClicked);
        allItems.add(0, new ViewHolderModel(addPlaceItem));

        // The contents are replaced instead of the reference, because getItems returns this same
        // list.
        items.clear();
        items.addAll(allItems);
        // Publishes the whole new list together with 0 and the header.
        listUpdates.onNext(new ListUpdate<>(0, allItems, getHeader()));
    }


    private void onAddPlaceClicked(Object s) throws Exception {
        addPlaceClicks.onNext(new Object());
    }

    /**
     * Asks the repository for suggestions for the circle id, drops those matching existing place
     * names, and makes one cell per remaining string. Each string must parse as an integer,
     * because Integer.valueOf throws NumberFormatException otherwise. For example, "3" gives an
     * identifier ending in ":3" and place type 3.
     */
    List<ViewHolderModel> buildSuggestions(String circleId, List<String> placeNames) {
        List<String> placeSuggestions = suggestionHelper
                .getSuggestions(appContext, circleId);
        List<String> filteredSuggestions = suggestionHelper
                .removeMatchingSuggestions(appContext, placeSuggestions, placeNames);
        List<ViewHolderModel> viewHolderModels = new ArrayList<>();

        for (String suggestion : filteredSuggestions) {
            PlaceSuggestionListCell placeSuggestionListCell =
                    new PlaceSuggestionListCell(itemHolder,
                            PlaceSuggestionListCell.class.getCanonicalName() + ":" + suggestion,
                            Integer.valueOf(suggestion),
                            suggestionClicks);
            viewHolderModels.add(new ViewHolderModel(placeSuggestionListCell));
        }

        return viewHolderModels;
    }

    private static int comparePlaces(PlaceEntity a, PlaceEntity b) {
        return a.getName().compareToIgnoreCase(b.getName());
    }

    /**
     * Sorts the given list in place, so the caller's list is reordered, and returns that same
     * list. The order is case-insensitive by name, so [home, Gym, School] becomes [Gym, home,
     * School].
     */
    List<PlaceEntity> sortPlaces(List<PlaceEntity> list) {
        Collections.sort(list,
                (PlaceEntity a, PlaceEntity b) -> comparePlaces(a, b));
        return list;
    }

    /**
     * addPlaceStream returns the subject itself, while the other two use hide() so callers cannot
     * push values into the subjects.
     */
    public Observable addPlaceStream() {
        return addPlaceClicks;
    }

    public Observable<String> searchTextChanges() {
        return placeClicks.hide();
    }

    public Observable<Integer> suggestionSelections() {
        return suggestionClicks.hide();
    }


    @Override
    public void onStop() {
        // Disposes the subscriptions that onStart registered through addDisposable.
        dispose();
    }

    /**
     * Snapshot of one combineLatest emission, without the premium state.
     */
    static class CombinedState {
        private final Boolean suggestionsEnabled;
        private final CircleEntity circle;
        private final PlaceLists lists;

        CombinedState(Boolean suggestionsEnabled,
                CircleEntity circle,
                PlaceLists placeLists) {
            this.suggestionsEnabled = suggestionsEnabled;
            this.circle =  circle;
            this.lists = placeLists;

        }
    }

    /**
     * Names and rows kept in the same sorted order; the names are used to filter suggestions.
     */
    static class PlaceLists {
        private final List<String> placeNames;
        private final List<ViewHolderModel> placeItems;

        PlaceLists(List<String> placeNames, List<ViewHolderModel> placeItems) {
            this.placeNames = placeNames;
            this.placeItems = placeItems;
        }
    }
}
