/*
 * Builds the circle stats interactor and presenter as a linked pair and keeps the interactor in a
 * field.
 */
package com.miritec.koko.safety.crash_detection.di;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.safety.model_store.util.CrashStatsUtil;

/**
 * Generates the presenter for CircleStats
 */
public class CircleStatsModule {
    CircleStatsInteractor interactor;

    public CircleStatsPresenter createPresenter(Application app,
                                                io.reactivex.Scheduler subscribeScheduler,
                                                io.reactivex.Scheduler observeScheduler,
                                                io.reactivex.Observable<CircleEntity> circleObservable,
                                                CrashStatsUtil crashStatsUtil) {
        // The interactor is made from the Application's base context, which it uses only to read
        // the crash stats flag.
        interactor = new CircleStatsInteractor(app.getBaseContext(), subscribeScheduler, observeScheduler, circleObservable, crashStatsUtil);
        CircleStatsPresenter presenter = new CircleStatsPresenter((AppComponent) app, interactor);
        // Back-link so the interactor holds the presenter that wraps it; each call replaces the
        // stored interactor.
        interactor.setPresenter(presenter);
        return presenter;
    }
}
