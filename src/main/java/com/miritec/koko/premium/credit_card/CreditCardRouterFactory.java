/*
 * Dagger factory for CreditCardRouter. It holds the module and twelve providers, and on each get()
 * it resolves every provider and passes the values to the module's provideNavigator. The router is
 * rebuilt on every call and nothing is cached here, so any scoping must come from the providers or
 * the component that wraps this factory. Callers can build it either through the constructor or
 * through the static create method, which does the same thing.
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

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class CreditCardRouterFactory implements Factory<CreditCardRouter> {
    /**
     * Module whose provideNavigator method builds the router; every provider below supplies one of
     * its arguments.
     */
    private final PremiumCreditCardModule module;

    private final Provider<Application> applicationProvider;

    private final Provider<Scheduler> ioSchedulerProvider;

    private final Provider<Scheduler> mainSchedulerProvider;

    private final Provider<CreditCardPresenter> presenterProvider;

    private final Provider<CreditCardBillingManager> billingManagerProvider;

    private final Provider<Observable<CircleEntity>> circleProvider;

    private final Provider<PublishSubject<ActivityEvent>> activityEventsProvider;

    private final Provider<BehaviorProcessor<CirclePremiumState>> premiumStateProvider;

    /**
     * Provides a ModelStoreManager and is passed in the tenth argument position.
     */
    private final Provider<ModelStoreManager> analyticsProvider;

    private final Provider<EventBus> core360Provider;

    /**
     * Provides an AnalyticsTracker and is passed in the twelfth-but-one position, just before the
     * billing manager.
     */
    private final Provider<AnalyticsTracker> activityHostProvider;

    private final Provider<PremiumInAppBillingManager> premiumBillingProvider;

    public CreditCardRouterFactory(PremiumCreditCardModule module, Provider<Application> applicationProvider, Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> mainSchedulerProvider, Provider<CreditCardPresenter> presenterProvider, Provider<CreditCardBillingManager> billingManagerProvider, Provider<Observable<CircleEntity>> circleProvider, Provider<PublishSubject<ActivityEvent>> activityEventsProvider, Provider<BehaviorProcessor<CirclePremiumState>> premiumStateProvider, Provider<ModelStoreManager> analyticsProvider, Provider<EventBus> core360Provider, Provider<AnalyticsTracker> activityHostProvider, Provider<PremiumInAppBillingManager> premiumBillingProvider) {
        
        // Java assert statements run only when assertions are enabled. With them off, a null
        // provider is stored without error and fails later with a NullPointerException when get()
        // resolves it.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert ioSchedulerProvider != null;
        this.ioSchedulerProvider = ioSchedulerProvider;
        assert mainSchedulerProvider != null;
        this.mainSchedulerProvider = mainSchedulerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert billingManagerProvider != null;
        this.billingManagerProvider = billingManagerProvider;
        assert circleProvider != null;
        this.circleProvider = circleProvider;
        assert activityEventsProvider != null;
        this.activityEventsProvider = activityEventsProvider;
        assert premiumStateProvider != null;
        this.premiumStateProvider = premiumStateProvider;
        assert analyticsProvider != null;
        this.analyticsProvider = analyticsProvider;
        assert core360Provider != null;
        this.core360Provider = core360Provider;
        assert activityHostProvider != null;
        this.activityHostProvider = activityHostProvider;
        assert premiumBillingProvider != null;
        this.premiumBillingProvider = premiumBillingProvider;
    }

    @Override
    public CreditCardRouter get() {
        // Each call goes through provideRouter, so every get() asks all providers for values again
        // and builds a new router.
        return provideRouter();
    }

    public CreditCardRouter provideRouter() {
        // The arguments are positional and must keep the order of provideNavigator's parameters.
        // If the module returns null, checkNotNull throws a NullPointerException carrying the
        // given message instead of returning null.
        return Preconditions.checkNotNull(module.provideNavigator(applicationProvider.get(), ioSchedulerProvider.get(), mainSchedulerProvider.get(), presenterProvider.get(), billingManagerProvider.get(), circleProvider.get(), activityEventsProvider.get(), premiumStateProvider.get(), analyticsProvider.get(), core360Provider.get(), activityHostProvider.get(), premiumBillingProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point that does the same as the constructor, so the same assertion rules apply.
     */
    public static Factory<CreditCardRouter> create(PremiumCreditCardModule module, Provider<Application> applicationProvider, Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> mainSchedulerProvider, Provider<CreditCardPresenter> presenterProvider, Provider<CreditCardBillingManager> billingManagerProvider, Provider<Observable<CircleEntity>> circleProvider, Provider<PublishSubject<ActivityEvent>> activityEventsProvider, Provider<BehaviorProcessor<CirclePremiumState>> premiumStateProvider, Provider<ModelStoreManager> analyticsProvider, Provider<EventBus> core360Provider, Provider<AnalyticsTracker> activityHostProvider, Provider<PremiumInAppBillingManager> premiumBillingProvider) {
        return new CreditCardRouterFactory(module, applicationProvider, ioSchedulerProvider, mainSchedulerProvider, presenterProvider, billingManagerProvider, circleProvider, activityEventsProvider, premiumStateProvider, analyticsProvider, core360Provider, activityHostProvider, premiumBillingProvider);
    }
}
