/*
 * Provides the place selector's presenter, interactor and router, each a new instance per call.
 */
package com.miritec.koko.love_note.love_note_composer.view;

import android.app.Application;

import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class ComposerModule {
    public ComposerPresenter<PlaceSelectorMvpView> providePresenter() {
        return new ComposerPresenter<>();
    }

    public ComposerInteractor provideInteractor(
            Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            ComposerPresenter<PlaceSelectorMvpView> presenter,
            PlaceRepository placeRepository,
            PlaceSelectionListener listener,
            Observable<CircleEntity> circles) {
        // The constructor takes the listener before the repository, the reverse of this method's
        // parameter order.
        return new ComposerInteractor(
                subscribeScheduler,
                observeScheduler,
                presenter,
                listener,
                placeRepository,
                circles);
    }

    public ComposerRouter provideRouter(
            Application application,
            ComposerPresenter<PlaceSelectorMvpView> presenter,
            ComposerInteractor interactor) {
        // The router constructor also gives the interactor to the presenter, so the presenter's
        // lifecycle calls work only after a router has been built with it.
        return new ComposerRouter(application, presenter, interactor);
    }
}
