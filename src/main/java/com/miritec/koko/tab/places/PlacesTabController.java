package com.miritec.koko.tab.places;

import com.miritec.koko.tab.TabPresenter;
import com.miritec.koko.tab.TabView;

/**
 * Turns view lifecycle callbacks into presenter calls: attach and detach become onStart and
 * onStop, creation and destruction become onCreate and onPause.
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
    protected void onCreate(V view) {
        presenter.onCreate();
    }

    @Override
    protected void onDestroy(V view) {
        presenter.onPause();
    }
}
