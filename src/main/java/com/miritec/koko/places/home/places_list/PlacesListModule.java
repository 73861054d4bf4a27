package com.miritec.koko.places.home.places_list;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * Builds the places list presenter and wraps it in a controller.
 */
public class PlacesListModule {

    /**
     * Overwritten on each provideController call, so it holds only the latest presenter.
     */
    protected PlacesListPresenter presenter;

    /**
     * Creates the places list presenter and returns a {@link PlacesListController} for it.
     *
     * @param application        the application
     * @param subscribeScheduler the subscription scheduler
     * @param observeScheduler   the observing scheduler
     * @param placesRepo         stream of the places
     * @param activeCircleStream a stream providing the active circle
     * @param premiumStateStream stream providing the premium state of the circle
     * @param placeTypeStream    stream of selected place types
     * @param suggestionHelper the helper used to get the suggestions
     */
    PlacesListController provideController(
        Application application,
        Scheduler subscribeScheduler,
        Scheduler observeScheduler,
        Flowable<List<PlaceEntity>> placesRepo,
        Observable<CircleEntity> activeCircleStream,
        Flowable<CirclePremiumState> premiumStateStream,
        PublishSubject<Integer> placeTypeStream,
        PlaceRepository suggestionHelper) {

        // Only the application context is passed to the presenter.
        presenter =
                new PlacesListPresenter(subscribeScheduler, observeScheduler,
                        placesRepo, activeCircleStream, premiumStateStream,
                        placeTypeStream,
                        suggestionHelper, application.getApplicationContext());

        // The application must implement AppComponent, or this cast throws ClassCastException.
        return new PlacesListController((AppComponent) application, presenter);
    }

}
