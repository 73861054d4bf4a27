/*
 * Builds the nearby-places list view: createView makes a new NearbyPlacesPresenter from the
 * schedulers, application context, event bus, circle stream, network API, place repository and
 * session holder, then wraps it in a NearbyPlacesView.
 */
package com.miritec.koko.places.add.nearby;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class NearbyPlacesModule {

    /**
     * Holds the presenter from the latest createView call; each call replaces it with a new
     * instance.
     */
    NearbyPlacesPresenter presenter;

    public NearbyPlacesView createView(Application application,
                                       Scheduler ioScheduler,
                                       Scheduler uiScheduler,
                                       EventBus loaderManager,
                                       Observable<CircleEntity> circleObservable,
                                       KokoNetworkApi placesApi, PlaceRepository placesStore,
                                       SearchSessionHolder sessionTokenHolder) {
        presenter = new NearbyPlacesPresenter(ioScheduler, uiScheduler, application.getApplicationContext(),
                loaderManager, circleObservable, placesApi, placesStore, sessionTokenHolder);
        // The Application is cast to AppComponent, so an application that does not implement it
        // throws ClassCastException here.
        return new NearbyPlacesView((AppComponent) application, presenter);
    }
}
