/*
 * Drives the circle-name suggestion list. Construction resolves nine name resources to strings
 * through the Context and creates an empty header. onStart publishes every name as a cell, then
 * subscribes to the query stream: each query is filtered on the subscribe scheduler and the result
 * is published on the observe scheduler. Listeners see updates only through observeDeselected,
 * because the other two observe methods return empty streams. items always holds the last
 * published list, and onStop disposes the query subscription.
 */
package com.miritec.koko.circlecreate.suggestion;

import android.content.Context;
import android.text.TextUtils;

import com.miritec.koko.R;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.circlecreate.CircleCreateHeader;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class CircleNameSuggestionSection extends BaseListInteractor<ViewHolderModel, ListItemWrapper<CircleCreateHeader>> {

    /**
     * Nine string resources; their order here is the order of the rows.
     */
    private static final int[] SUGGESTION_NAMES = {
            R.string.circle_name_suggestion_family,
            R.string.circle_name_suggestion_friends,
            R.string.circle_name_suggestion_extended_family,
            R.string.circle_name_suggestion_special_someones,
            R.string.circle_name_suggestion_carpool,
            R.string.circle_name_suggestion_siblings,
            R.string.circle_name_suggestion_field_trip_group,
            R.string.circle_name_suggestion_vacation_group,
            R.string.circle_name_suggestion_babysitter};

    private Observable<String> searchQuery;
    private Observable<String> searchResults;

    public Observable<String> getSearchResults() {
        return searchResults;
    }

    private final List<ViewHolderModel> items;
    /**
     * A PublishSubject does not replay, so a listener that subscribes after onStart misses the
     * initial full list and only sees later query results.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<CircleCreateHeader>>> resultsSubject;
    private final ListItemWrapper<CircleCreateHeader> headerItem;

    private Context context;
    private List<String> suggestionNames;


    public CircleNameSuggestionSection(Scheduler subscribeScheduler, Scheduler observeScheduler, Observable<String> searchQuery,Context context) {
        super(subscribeScheduler, observeScheduler);
        this.context = context;
        resultsSubject = PublishSubject.create();
        items = new ArrayList<>();

        CircleCreateHeader circleCreateHeader = new CircleCreateHeader();
        headerItem = new ListItemWrapper<CircleCreateHeader>(circleCreateHeader);
        // Must run after context is assigned above, since it calls context.getString.
        buildSuggestionNames();
        this.searchQuery = searchQuery;
    }

    private void buildSuggestionNames() {
        suggestionNames = new ArrayList<>();
        for (int i = 0; i < SUGGESTION_NAMES.length; i++) {
            // Names are resolved once here and reused for every query, so later resource changes
            // are not picked up.
            suggestionNames.add(context.getString(SUGGESTION_NAMES[i]));
        }
    }

    @Override
    public ListItemWrapper<CircleCreateHeader> getHeader() {
        return headerItem;
    }

    @Override
    public List<ViewHolderModel> getItems() {
        return items;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<CircleCreateHeader>>> observeSelected() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<CircleCreateHeader>>> observeDeselected() {
        return resultsSubject;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<CircleCreateHeader>>> observeSelectionChanges() {
        return Observable.empty();
    }

    @Override
    public void setTitleStream(Observable<String> title) {
        // Stores the stream for getSearchResults; this class never subscribes to it.
        searchResults = title;
    }

    @Override
    public String getTitle() {
        return this.headerItem.getTitle();
    }

    /**
     * Publishes all suggestions and then filters them by each search query.
     */
    @Override
    public void onStart() {

        // Fresh cells are built on each start, each keyed by its name under the header.
        List<ViewHolderModel> suggestions = new ArrayList<>();
        for (String n : suggestionNames)  {
            CircleNameSuggestionCell cell = new CircleNameSuggestionCell(headerItem, n);
            suggestions.add(new ViewHolderModel(cell));
        }

        // populate the list items
        items.clear();
        // Clearing and refilling keeps the same list instance that getItems returns.
        items.addAll(suggestions);

        // notify observers of the new list items
        resultsSubject.onNext(new ListUpdate<>(0, suggestions, getHeader()));

        // The subscription is handed to addDisposable, and onStop calls dispose.
        addDisposable(searchQuery
                .subscribeOn(getSubscribeScheduler())
                .map(s -> {
                    return filterSuggestions(s);
                })
                .observeOn(getObserveScheduler())
                .subscribe(results -> {
                    publishResults(results);
                }));
    }

    private List filterSuggestions(String query) throws Exception {
        List<ViewHolderModel> suggestions = new ArrayList<>();
        for (String name : suggestionNames) {
            // Case-insensitive substring match, with lowercasing done in the default locale.
            // TextUtils.isEmpty is true for null and for an empty string, so either one keeps
            // every name. For a query "car", only names whose lowercase form contains "car"
            // remain.
            if (TextUtils.isEmpty(query) || name.toLowerCase().contains(query.toLowerCase())) {
                CircleNameSuggestionCell cell = new CircleNameSuggestionCell(headerItem, name);
                suggestions.add(new ViewHolderModel(cell));
            }
        }
        // A non-empty query is also offered as its own last row, even when no name matches it. If
        // it equals a suggestion name, the two rows carry the same key and compare equal.
        if (!TextUtils.isEmpty(query)) {
            CircleNameSuggestionCell cell = new CircleNameSuggestionCell(headerItem, query);
            suggestions.add(new ViewHolderModel(cell));
        }
        return suggestions;
    }

    /**
     * Replaces the contents of the shared list in place and then emits the whole list together
     * with the header.
     */
    private void publishResults(List items) throws Exception {
        this.items.clear();
        this.items.addAll(items);

        resultsSubject.onNext(new ListUpdate<>(0, items, getHeader()));
    }

    /**
     * Disposes the subscriptions.
     */
    @Override
    public void onStop() {
        // Ends the query subscription registered in onStart; calling onStart again would publish
        // the full list and subscribe anew.
        this.dispose();
    }
}
