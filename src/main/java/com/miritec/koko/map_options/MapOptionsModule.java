/*
 * Builds the presenter, and with it the router and interactor. The same interactor is wired into
 * both the presenter and the router, so view events and routing act on one shared state.
 */
package com.miritec.koko.map_options;

import android.app.Application;
import android.content.Context;

import io.reactivex.Scheduler;

import com.miritec.android.core360.bus.EventBus;

public class MapOptionsModule {

    MapOptionsInteractor interactor;

    public MapOptionsModule() {
    }

    public MapOptionsPresenter providePresenter() {
        return new MapOptionsPresenter();
    }

    public MapOptionsRouter provideRouter(Application app, Scheduler ioScheduler, Scheduler uiScheduler, MapOptionsPresenter presenter, EventBus eventBus, Context context) {
        MapOptionsRouter router = new MapOptionsRouter(app, presenter);
        // Also kept in a field; each provideRouter call replaces it with a new interactor.
        interactor = new MapOptionsInteractor(ioScheduler, uiScheduler, presenter, eventBus, context);
        presenter.setInteractor(interactor);
        router.setInteractor(interactor);
        return router;
    }
}
