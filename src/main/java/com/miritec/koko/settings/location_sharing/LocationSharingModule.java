/*
 * Dagger module that creates a new router for each request. When asked for an interactor, it wires
 * the interactor, presenter and router together and keeps the latest presenter in a field that the
 * presenter factory reads.
 */
package com.miritec.koko.settings.location_sharing;

import android.app.Application;

import com.miritec.model_store.repository.CircleRepository;

import dagger.Module;
import dagger.Provides;

import io.reactivex.Scheduler;

import lombok.Getter;

@Module
public class LocationSharingModule {

    @Getter
    LocationSharingPresenter presenter;

    @Provides
    LocationSharingRouter createRouter() {
        return new LocationSharingRouter();
    }

    @Provides
    LocationSharingInteractor createInteractor(Application app,
                                               Scheduler subscribeOn,
                                               Scheduler observeOn,
                                               LocationSharingRouter router,
                                               String circleId,
                                               CircleRepository circleManager) {
        LocationSharingInteractor interactor = new LocationSharingInteractor(app, router);
        // The presenter receives the interactor's section queue, with the circleId argument in the
        // activeMemberId position. It must exist before the next two calls register it with the
        // interactor and the router.
        this.presenter = new LocationSharingPresenter(subscribeOn, observeOn, interactor,
                router, interactor.createInteractorQueue(), circleId, circleManager);
        interactor.addChild(presenter);
        router.setListener(presenter);
        return interactor;
    }
}
