/*
 * Builds the safety tab's presenter, router and interactor and wires them to each other. One
 * BehaviorSubject, created in the constructor, is passed to every interactor this module creates.
 * The most recent presenter and interactor are kept in fields.
 */
package com.miritec.koko.tab.safety;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Scheduler;

public class SafetyTabModule {

    SafetyTabPresenter presenter;

    SafetyTabInteractor interactor;

    private BehaviorSubject<Boolean> subject;

    public SafetyTabModule() {
        super();
        subject = BehaviorSubject.create();
    }

    SafetyTabPresenter providePresenter() {
        presenter = new SafetyTabPresenter<>();
        return presenter;
    }

    /**
     * The new interactor is set on both the given presenter and the router. For its lifecycle
     * callbacks to reach this interactor, the presenter passed in must be the one the view uses.
     */
    SafetyTabRouter provideRouter(Application application, Scheduler subscribeScheduler,
                                  Scheduler observeScheduler, SafetyTabPresenter presenter, Observable<CircleEntity> stream, EventBus core) {
        SafetyTabRouter router = new SafetyTabRouter(application, presenter);
        interactor = new SafetyTabInteractor(application, subscribeScheduler, observeScheduler,
                router, presenter, stream, core, subject);
        presenter.setInteractor(interactor);
        router.setInteractor(interactor);
        return router;
    }

}
