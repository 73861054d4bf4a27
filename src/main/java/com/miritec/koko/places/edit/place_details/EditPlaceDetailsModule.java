/*
 * Builds the place details interactor and its presenter for one place id. createInteractor makes
 * an EditPlacePresenter from the schedulers, repositories, circle id and circle stream. It wraps
 * the presenter in a PlaceDetailsInteractor and then hands that interactor back to the presenter,
 * so the two refer to each other.
 */
package com.miritec.koko.places.edit.place_details;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.PlaceRepository;
import com.miritec.model_store.repository.ReverseGeocodeRepository;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class EditPlaceDetailsModule
{
    private final String placeId;
    private EditPlacePresenter presenter;

    public EditPlaceDetailsModule(String placeId) {
        this.placeId = placeId;
    }

    PlaceDetailsInteractor createInteractor(
            Application application,
            Scheduler subscribeOnScheduler,
            Scheduler observeOnScheduler,
            PlaceRepository placeStore,
            ReverseGeocodeRepository reverseGeocoder,
            Observable<CircleEntity> selectedCircleObservable,
            String selectedCircleId) {

        presenter = new EditPlacePresenter(application,
                subscribeOnScheduler,
                observeOnScheduler,
                placeId,
                placeStore,
                reverseGeocoder, selectedCircleId, selectedCircleObservable);
        // The application is cast to AppComponent, so it must implement that interface or this
        // line throws ClassCastException.
        PlaceDetailsInteractor interactor = new PlaceDetailsInteractor((AppComponent)application, presenter);
        // Must run before the presenter saves anything, since savePlace and onPlaceSaved call the
        // interactor.
        presenter.setInteractor(interactor);
        return interactor;

    }
}
