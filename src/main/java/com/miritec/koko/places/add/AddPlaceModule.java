/*
 * Holds the mode and place for one add-place screen and builds its objects. provideInteractor
 * creates the AddPlacePresenter and the AddPlaceInteractor together, passes the presenter to the
 * interactor through addChild, and stores it for getPresenter. getPresenter therefore returns null
 * until provideInteractor has run, so AddPlacePresenterFactory only works after the interactor has
 * been provided.
 */
package com.miritec.koko.places.add;

import android.app.Application;

import com.google.maps.GeoApiContext;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.places.add.nearby.SearchSessionHolder;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

/**
 * Dagger module for Add Place
 */
public class AddPlaceModule {

    /**
     * Passed unchanged to both the presenter and the interactor; AddPlaceUtils treats 2 and 3 as
     * editable.
     */
    private final int mode;
    private final PlaceEntity place;
    /**
     * Reassigned on every provideInteractor call, so it refers to the most recently built
     * presenter.
     */
    private AddPlacePresenter presenter;

    public AddPlaceModule(int mode, PlaceEntity place) {
        this.mode = mode;
        this.place = place;
    }

    public SearchSessionHolder provideNearbyPlaces() {
        return new SearchSessionHolder();
    }

    public AddPlacePresenter getPresenter() {
        return presenter;
    }

    /**
     * Static, so AddPlaceNavigatorFactory can call it without a module; each call returns a new
     * navigator.
     */
    public static AddPlaceNavigator provideNavigator() {
        return new AddPlaceNavigator();
    }

    public AddPlaceInteractor provideInteractor( Application application,
                                                 Scheduler subscribeScheduler,
                                                 Scheduler observeSCheduler,
                                                 AddPlaceNavigator navigator,
                                                 EventBus metrics,
                                                 Observable<CircleEntity> circleObservable,
                                                 PublishSubject<ActivityEvent> activityEvents,
                                                 GeoApiContext geoApiContext,
                                                 SearchSessionHolder searchSessionHolder,
                                                 String circleName) {
        // Uses the application's base context, from which the twelve-argument presenter
        // constructor reads the autocomplete feature flag.
        presenter = new AddPlacePresenter(application.getBaseContext(),
                subscribeScheduler,
                observeSCheduler,
                navigator,
                metrics,
                circleObservable,
                mode,
                place,
                activityEvents,
                geoApiContext,
                searchSessionHolder,
                circleName);
        AddPlaceInteractor interactor = new AddPlaceInteractor(application, navigator, presenter, mode, place);
        interactor.addChild(presenter);
        return interactor;
    }
}
