/*
 * Creates the plus feature's objects: a fresh presenter on each providePresenter call, and in
 * provideRouter a router and an interactor that are linked to each other and to the presenter.
 */
package com.miritec.koko.plus;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.utils.AnalyticsTracker;

import io.reactivex.Scheduler;

public class PlusModule {

    /**
     * Null until provideRouter runs; each provideRouter call replaces it.
     */
    private PlusInteractor interactor;

    public PlusInteractor getInteractor() {
        return interactor;
    }

    public PlusPresenter providePresenter() {
        return new PlusPresenter<>();
    }

    public PlusRouter provideRouter(Application application,
            Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            PlusPresenter presenter,
            EventBus circleManager,
            AnalyticsTracker analytics,
            Context context) {
        PlusRouter router = new PlusRouter(application, presenter, circleManager);
        interactor =
                new PlusInteractor(subscribeScheduler, observeScheduler, presenter, router, circleManager, analytics, context);
        // Both back-links are set before returning, so the presenter and the router can reach the
        // interactor as soon as the router is used.
        router.setInteractor(interactor);
        presenter.setInteractor(interactor);
        return router;
    }
}
