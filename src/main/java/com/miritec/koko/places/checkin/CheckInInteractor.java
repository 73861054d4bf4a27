/*
 * Sets up the check-in list. Construction creates a suggestions injector and a search-input
 * builder. On first request, the item list is built with one entry, the suggestions screen, after
 * the search input's text stream is wired into the suggestion presenter. createInteractorQueue
 * turns that list into the section queue that CheckInModule hands to CheckInPresenter.
 * showSearchInput adds the search view to the router's view when that view supplies a context.
 */
package com.miritec.koko.places.checkin;

import android.content.Context;

import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.places.checkin.suggestions.CheckInSuggestionInjector;
import com.miritec.koko.places.checkin.suggestions.CheckInSuggestionPresenter;
import com.miritec.koko.places.search_input.SearchInputBuilder;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class CheckInInteractor extends BaseListScreenPresenter {

    private CheckInSuggestionInjector suggestionsInteractor;
    private SearchInputBuilder searchInteractor;
    private final AppComponent appComponent;
    private CheckInPresenter presenter;
    private final CheckInRouter router;

    public CheckInInteractor(
            AppComponent appComponent,
            CheckInRouter router) {
        super(router);
        this.appComponent = appComponent;
        this.router = router;

        this.suggestionsInteractor = new CheckInSuggestionInjector(appComponent);

        this.searchInteractor = new SearchInputBuilder(
                appComponent,
                R.drawable.ic_bookmark_black,
                R.string.name_your_current_location,
                null);
    }

    /**
     * CheckInPresenter's constructor and CheckInModule.createInteractor both call this with the
     * same presenter.
     */
    public void addChild(CheckInPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> createInteractorQueue() {
        Queue<ListItemPresenter> itemQueue = createItemQueue();
        // The queue's fixed capacity equals the item count, so it holds exactly one entry per
        // item; ArrayBlockingQueue.add would throw on an extra one.
        Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> q = new ArrayBlockingQueue<>(itemQueue.size());
        for (ListItemPresenter i : itemQueue) {
            q.add(i.getInteractor2());
        }
        return q;
    }

    @Override
    protected Queue<ListItemPresenter> createItemQueue() {
        // Built lazily and cached, so later calls return the same list and the search input is
        // wired into the suggestion presenter only once.
        if (items == null) {
            items = new LinkedList<>();
            ((CheckInSuggestionPresenter)suggestionsInteractor.getScreen().getInteractor()).setSearchInput(searchInteractor.getInteractor().getTextObservable());
            items.add(suggestionsInteractor.getScreen());
        }
        return items;
    }

    public void showSearchInput() {
        // Returns without adding anything when the router has no view yet or the view gives no
        // context.
        Context context = null;
        if (router.getView() != null) {
            context = ((BaseListView2) router.getView()).getViewContext();
        }
        if (context == null) {
            return;
        }
        router.addChild(searchInteractor.createView(context));
    }

    /**
     * Null until createItemQueue first runs.
     */
    private LinkedList<ListItemPresenter> items;
}
