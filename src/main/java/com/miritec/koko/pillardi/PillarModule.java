/*
 * Creates a new presenter on each call and wires the router, presenter and interactor to one
 * another, keeping the newest interactor in the field named presenter.
 */
package com.miritec.koko.pillardi;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class PillarModule {
    PillarInteractor presenter;

    PillarPresenter providePresenter() {
        return new PillarPresenter();
    }

    PillarRouter provideRouter(Application application,
                                                     Scheduler ioScheduler,
                                                     Scheduler mainScheduler,
                                                     PillarPresenter presenter,
                                                     Observable<CircleEntity> circleObservable,
                                                     EventBus messenger) {

        // The router is made first because the interactor takes it. Both setInteractor calls must
        // finish before the presenter sees a view, since its lifecycle methods call the interactor
        // directly.
        PillarRouter router = new PillarRouter(application, presenter);
        this.presenter = new PillarInteractor(ioScheduler, mainScheduler, router, presenter,
                circleObservable, messenger);
        presenter.setInteractor(this.presenter);
        router.setInteractor(this.presenter);
        return router;
    }

}
