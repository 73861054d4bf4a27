package com.miritec.koko.tab.places;

import com.miritec.koko.tab.TabPresenter;
import com.miritec.koko.tab.TabView;

/**
 * Turns view lifecycle callbacks into presenter calls: attach and detach become onStart and
 * onStop, view start and stop become onCreate and onPause, so each view the tab gets (Conductor
 * builds a new one when a pushed screen is popped) gets its own places home.
 */
public class PlacesTabController<V extends TabView> extends TabPresenter<V> {

    private PlacesTabPresenter presenter;

    /**
     * Must be set before any view callback; otherwise those callbacks throw NullPointerException.
     */
    public void setPresenter(PlacesTabPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onViewAttached(V view) {
        presenter.onStart();
    }

    @Override
    protected void onViewDetached(V view) {
        presenter.onStop();

    }

    @Override
    protected void onViewStart(V view) {
        presenter.onCreate();
    }

    @Override
    protected void onViewStop(V view) {
        presenter.onPause();
    }
}
