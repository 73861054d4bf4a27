/*
 * Builds the premium router together with its presenter and links the two, because the router must
 * reach the presenter and the presenter calls back into the router.
 */
package com.miritec.koko.premium.injection;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

public class PremiumModule {
    /**
     * Holds the presenter from the most recent providePremiumRouter call; each call replaces it.
     */
    protected PremiumPresenter presenter;

    PremiumRouter providePremiumRouter(Application application, Scheduler ioScheduler, Scheduler mainScheduler, Context context, PremiumInAppBillingManager billingManager, Observable<CircleEntity> circleObservable, PublishSubject<ActivityEvent> activityEvents, PublishSubject<PremiumCheckout> checkoutEvents, BehaviorProcessor<CirclePremiumState> premiumStateProcessor, ModelStoreManager circleCache, EventBus sessionTrackerEventBus, AnalyticsTracker analyticsTracker) {
        PremiumRouter router = new PremiumRouter(application);
        this.presenter = new PremiumPresenter(ioScheduler, mainScheduler, context, router, billingManager, circleObservable, activityEvents, checkoutEvents, premiumStateProcessor, circleCache, sessionTrackerEventBus, analyticsTracker);
        // The back reference is set after construction because the presenter already needs the
        // router in its own constructor; the router's getInteractor returns null until this runs.
        router.setPresenter(this.presenter);
        return router;
    }
}
