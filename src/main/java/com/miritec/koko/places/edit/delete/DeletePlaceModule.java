/*
 * Creates the delete-place presenter and its router from injected dependencies, and starts the
 * place lookup before the router is returned. After createRouter runs, the presenter stays
 * reachable through the module's field.
 */
package com.miritec.koko.places.edit.delete;

import android.app.Application;

import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.di.AppComponent;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class DeletePlaceModule {
    DeletePlacePresenter presenter;
    private String placeId;

    public DeletePlaceModule(String placeId) {
        this.placeId = placeId;
    }

    public DeletePlaceRouter createRouter(Application application,
                                          Scheduler ioScheduler,
                                          Scheduler mainScheduler,
                                          KokoNetworkApi api,
                                          Observable<CircleEntity> circleObservable, String userId, PlaceRepository placeStore, MemberRepository dataStore) {
        presenter = new DeletePlacePresenter(ioScheduler, mainScheduler, application.getApplicationContext(), api, circleObservable, userId, placeStore, dataStore);
        // Loading starts as soon as the router is built. buildItems later reads whatever place has
        // arrived by then, and a place that hasn't loaded leaves the creator unknown.
        presenter.loadPlace(placeId);
        // The cast requires the Application passed in to also implement AppComponent; otherwise a
        // ClassCastException is thrown here.
        return new DeletePlaceRouter(((AppComponent) application), presenter);
    }

}
