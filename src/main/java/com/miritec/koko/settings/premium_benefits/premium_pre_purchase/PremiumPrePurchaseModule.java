/*
 * Builds the pre-purchase screen's objects: a new MVP presenter, and a router whose creation also
 * constructs the PremiumPrePurchasePresenter. That presenter is wired in as the interactor of both
 * the router and the given MVP presenter. It is kept in a field so getPresenter returns the same
 * instance those two use. Whatever mvpPresenter is passed to createRouter is the one that is
 * wired, whether or not createMvpPresenter produced it.
 */
package com.miritec.koko.settings.premium_benefits.premium_pre_purchase;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

public class PremiumPrePurchaseModule {
    //region FIELDS
    private PremiumPrePurchasePresenter presenter;

    public PremiumPrePurchasePresenter getPresenter() {
        return presenter;
    }
    //endregion

    //region CONSTRUCTION METHODS
    public PrePurchasePresenter createMvpPresenter() {
        // The diamond leaves the type argument to inference, and callers receive the raw
        // PrePurchasePresenter type.
        return new PrePurchasePresenter<>();
    }

    public PrePurchaseRouter createRouter(Application appContext,
                                   Scheduler subscribeScheduler,
                                   Scheduler observeScheduler,
                                   PrePurchasePresenter mvpPresenter,
                                   EventBus analytics,
                                   PublishSubject<PremiumCheckout> premiumSubject,
                                   Observable<CircleEntity> circleObservable,
                                   Flowable<CirclePremiumState> premiumStateObservable,
                                   final AnalyticsTracker analyticsLogger,
                                   final InAppMessenger trialEventLogger,
                                   final PublishSubject<ActivityEvent> activityEvents) {
        // The router is built first because the presenter's constructor takes it. The interactors
        // can only be set after the presenter exists, which is why the wiring happens after both
        // constructors rather than inside them.
        PrePurchaseRouter router = new PrePurchaseRouter(appContext, mvpPresenter);
        presenter = new PremiumPrePurchasePresenter(subscribeScheduler,
                observeScheduler,
                mvpPresenter,
                router,
                analytics,
                premiumSubject,
                circleObservable,
                premiumStateObservable,
                appContext.getApplicationContext(),
                analyticsLogger,
                trialEventLogger,
                activityEvents);
        // The presenter becomes the interactor of the router and of mvpPresenter.
        // getPresenter returns null until createRouter has run, and each later call replaces it.
        router.setInteractor(presenter);
        mvpPresenter.setInteractor(presenter);
        return router;
    }
    //endregion
}
