/*
 * Supplies the credit card screen's objects to Dagger. Each billing manager provision creates a
 * new instance, which the presenter provision receives. Providing the router also builds the
 * interactor, links it to the presenter as its flow, adds it as the router's child and stores it
 * in a field. getInteractor returns that stored instance, so it yields null until the router has
 * been provided.
 */
package com.miritec.koko.premium.credit_card;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.inapppurchase.CreditCardBillingManager;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.Module;
import dagger.Provides;

import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

@Module
public class PremiumCreditCardModule {
    /**
     * Written only by provideNavigator and read by getInteractor; it shares one interactor between
     * the two provisions.
     */
    protected PremiumCreditCardInteractor interactor;

    @Provides
    PremiumCreditCardInteractor getInteractor() {
        return this.interactor;
    }

    @Provides
    CreditCardBillingManager provideBillingManager() {
        // Creates a new instance on each call, since this method carries no scope annotation.
        return new CreditCardBillingManager();
    }

    @Provides
    CreditCardPresenter providePresenter(CreditCardBillingManager billingManager) {
        return new CreditCardPresenter(billingManager);
    }

    @Provides
    CreditCardRouter provideNavigator(
            final Application app,
            final Scheduler subscribeScheduler,
            final Scheduler observeScheduler,
            final CreditCardPresenter presenter,
            final CreditCardBillingManager billingManager,
            final Observable<CircleEntity> circleObservable,
            final PublishSubject<ActivityEvent> activityEvents,
            final BehaviorProcessor<CirclePremiumState> stateProcessor,
            final ModelStoreManager repository,
            final EventBus resultSender,
            final AnalyticsTracker analyticsTracker,
            final PremiumInAppBillingManager premiumManager) {
        // The router receives the same presenter that the interactor gets below.
        final CreditCardRouter navigator = new CreditCardRouter(app, presenter);
        this.interactor = new PremiumCreditCardInteractor(
                app,
                subscribeScheduler,
                observeScheduler,
                navigator,
                presenter,
                billingManager,
                circleObservable,
                activityEvents,
                stateProcessor,
                repository,
                resultSender,
                analyticsTracker,
                premiumManager);
        // This links the presenter to this interactor, so the presenter given to this method is
        // the one that forwards user actions to it.
        presenter.setFlow(interactor);
        // Registering the interactor as the router's child ties it to the router that this method
        // returns.
        navigator.addChild(this.interactor);
        return navigator;
    }
}
