package com.miritec.koko.places.add.naming;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.places.add.naming.suggestions.PlaceNameSuggestionItem;
import com.miritec.koko.places.add.naming.suggestions.PlaceNameSuggestionPresenter;
import com.miritec.model_store.base.localstore.PlaceEntity;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;

import java.util.List;

/**
 * Holds the screen type and the optional name, address and coordinate, and builds the router,
 * presenter, interactor and suggestion item from them. createPresenter wires three pieces
 * together: the interactor gets the presenter's interactor queue, the presenter gets the
 * interactor, and the router's listener becomes the interactor. getInteractor returns null until
 * createPresenter has run.
 */
public class PlaceNameModule {

    private PlaceNameInteractor.NamePlaceScreenType screenType;
    private String placeName;
    private String address;
    private LatLng location;
    /**
     * Set only by createSuggestionsPresenter; each call replaces it.
     */
    protected PlaceNameSuggestionPresenter suggestionsPresenter;

    protected PlaceNameRouter router;
    protected PlaceNameInteractor interactor;

    public PlaceNameModule(PlaceNameInteractor.NamePlaceScreenType screenType, String placeName, String address, LatLng coordinate) {
        this.screenType = screenType;
        this.placeName = placeName;
        this.address = address;
        this.location = coordinate;
    }

    public PlaceNameInteractor getInteractor() {
        return interactor;
    }

    /**
     * Each call makes a new router and overwrites the field, so the field holds the last router
     * created.
     */
    PlaceNameRouter createRouter() {
        router = new PlaceNameRouter();
        return router;
    }

    public PlaceNamePresenter createPresenter(Application application,
                                              Scheduler subscribeScheduler,
                                              Scheduler observeScheduler,
                                              PlaceNameRouter router,
                                              EventBus analytics) {
        // The presenter is built first because the interactor's constructor takes both the
        // presenter and the queue it builds.
        PlaceNamePresenter presenter = new PlaceNamePresenter(application,
                                                      router,
                                                      screenType,
                                                      placeName,
                                                      address,
                                                      location);
        interactor = new PlaceNameInteractor(subscribeScheduler,
                observeScheduler,
                presenter,
                router,
                presenter.createInteractorQueue(),
                screenType,
                    analytics);


        presenter.setInteractor(interactor);
        // PlaceNameRouter.getScreenType casts its listener to PlaceNameInteractor, so this must
        // run before anything asks the router for the screen type.
        router.setListener(interactor);
        return presenter;
    }

    public PlaceNameSuggestionItem createSuggestionsPresenter(Application application,
                                                            Scheduler subscribeScheduler,
                                                            Scheduler observeScheduler,
                                                            Flowable<List<PlaceEntity>> suggestionsStore,
                                                            KokoNetworkApi kokoNetworkApi) {
        suggestionsPresenter = new PlaceNameSuggestionPresenter(subscribeScheduler,
                observeScheduler, suggestionsStore,
                screenType, placeName, location, kokoNetworkApi,
                application.getApplicationContext());

        // The cast throws ClassCastException if the Application does not implement AppComponent.
        return new PlaceNameSuggestionItem((AppComponent) application, suggestionsPresenter);
    }
}
