/*
 * Supplies the circle-create list screen with its sections, which here is a single suggestion
 * section obtained through CircleNameSuggestionProvider. That provider is built from the
 * Application cast to AppComponent. createItemQueue builds a one-element list on its first call
 * and returns that same list afterwards. createInteractorQueue walks that list and collects the
 * interactor each item presenter exposes.
 */
package com.miritec.koko.circlecreate;

import android.app.Application;

import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.circlecreate.suggestion.CircleNameSuggestionProvider;
import com.miritec.koko.di.AppComponent;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class CircleCreateListModel extends BaseListScreenPresenter {

    private CircleNameSuggestionProvider suggestionProvider;
    private CircleCreateInteractor listener;

    private final AppComponent app;
    private final CircleCreatePresenter presenter3;

    public CircleCreateListModel(Application application,CircleCreatePresenter presenter) {
        super(presenter);
        // The cast throws ClassCastException if the Application does not implement AppComponent.
        this.app = (AppComponent) application;
        this.presenter3 = presenter;
        // Building the provider here runs its component injection during construction, so the
        // suggestion item exists before any queue is requested.
        this.suggestionProvider = new CircleNameSuggestionProvider(app);
    }

    public void addChild(CircleCreateInteractor listener) {
        this.listener = listener;
    }

    @Override
    public Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> createInteractorQueue() {
        final Queue<ListItemPresenter> itemPresenters = createItemQueue();

        // Capacity equals the item count, so every interactor fits. With the single cached cell
        // this is a queue of capacity 1, and add would throw IllegalStateException if more were
        // added.
        final Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> interactors = new ArrayBlockingQueue<>(itemPresenters.size());
        @SuppressWarnings("unchecked") final Iterator<ListItemPresenter> iterator = itemPresenters.iterator();

        while (iterator.hasNext()) {
            final ListItemPresenter itemPresenter = iterator.next();
            @SuppressWarnings("unchecked") final BaseListInteractor<ViewHolderModel, ListItemWrapper> interactor2 = itemPresenter.getInteractor2();
            interactors.add(interactor2);
        }

        return interactors;
    }

    /**
     * Built lazily and then shared by every later call to createItemQueue.
     */
    private LinkedList<ListItemPresenter> cachedCells;

    @Override
    protected Queue<ListItemPresenter> createItemQueue() {
        // Only the first call fills the list. Later calls return the same instance, so anything a
        // caller does to the returned queue is seen by later calls.
        if (cachedCells == null) {
            cachedCells = new LinkedList<>();
            cachedCells.add(suggestionProvider.getItem());
        }
        return cachedCells;
    }
}
