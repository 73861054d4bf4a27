/*
 * Builds the premium-benefits router and interactor as a linked pair. The router is created from
 * the application, the interactor then receives that router, and finally the router is given the
 * interactor back. The interactor field keeps the most recently created interactor and is replaced
 * on each call.
 */
package com.miritec.koko.settings.premium_benefits;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class PremiumBenefitsModule {

    protected PremiumBenefitsInteractor interactor;

    PremiumBenefitsRouter createPresenter(Application application,
                                          Scheduler subscribeOnScheduler,
                                          Scheduler observerOnScheduler,
                                          Observable<CircleEntity> circleObservable,
                                          PremiumInAppBillingManager billingManager,
                                          EventBus analytics) {
        PremiumBenefitsRouter router = new PremiumBenefitsRouter(application);
        interactor = new PremiumBenefitsInteractor(subscribeOnScheduler, observerOnScheduler,
                application, router, circleObservable, billingManager, analytics);
        router.setInteractor(interactor);
        return router;
    }
}
