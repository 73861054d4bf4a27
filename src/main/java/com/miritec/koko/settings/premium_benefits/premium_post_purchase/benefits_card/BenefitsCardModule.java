/*
 * Builds the presenter and router for the benefits card and links them both ways: the router is
 * made around the presenter, then handed back to the presenter.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.Observable;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;

public class BenefitsCardModule {

    /**
     * Overwritten by every provideRouter call, so it holds the presenter of the most recent
     * router.
     */
    BenefitsCardPresenter presenter;

    public BenefitsCardRouter provideRouter(Application application,
                                            Scheduler computeScheduler,
                                            Scheduler mainScheduler,
                                            Observable<CircleEntity> circleObservable,
                                            Flowable<MemberEntity> memberObservable,
                                            EventBus launcher,
                                            Context context,
                                            AnalyticsTracker analytics) {
        presenter = new BenefitsCardPresenter(computeScheduler,
                mainScheduler,
                circleObservable,
                memberObservable,
                launcher,
                context,
                analytics);
        // The Application must implement AppComponent, or this cast throws ClassCastException.
        BenefitsCardRouter router = new BenefitsCardRouter((AppComponent) application, presenter);
        // Must follow router creation: the presenter needs the router to reach the screen when the
        // roadside button is clicked.
        presenter.setRouter(router);
        return router;
    }
}
