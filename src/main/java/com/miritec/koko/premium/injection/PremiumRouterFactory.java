/*
 * Supplies PremiumRouter instances to Dagger by holding one provider per dependency and passing
 * their current values to PremiumModule.providePremiumRouter. Each get call asks every provider
 * again and calls the module again, and the module always builds a new router and presenter,
 * replacing the presenter it holds. The static create method builds the factory from its module
 * and providers.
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

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class PremiumRouterFactory implements Factory<PremiumRouter> {
    private final Provider<Application> applicationProvider;
    private final Provider<AnalyticsTracker> analyticsProvider;
    private final Provider<Observable<CircleEntity>> circleProvider;
    private final Provider<ModelStoreManager> circleCacheProvider;
    private final Provider<PublishSubject<ActivityEvent>> activitySubjectProvider;
    private final Provider<PublishSubject<PremiumCheckout>> checkoutSubjectProvider;
    private final Provider<PremiumInAppBillingManager> managerProvider;
    private final PremiumModule module;
    /**
     * mainSchedulerProvider and ioSchedulerProvider share the type Provider<Scheduler>, so only
     * their names and positions keep them apart.
     */
    private final Provider<Scheduler> mainSchedulerProvider;
    private final Provider<Context> contextProvider;
    private final Provider<BehaviorProcessor<CirclePremiumState>> stateProcessorProvider;
    private final Provider<Scheduler> ioSchedulerProvider;
    private final Provider<EventBus> sessionTrackerProvider;

    /**
     * The parameter order here differs from the field order; create and its callers must follow
     * this parameter list.
     */
    public PremiumRouterFactory(PremiumModule module, Provider<Application> applicationProvider, Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> mainSchedulerProvider, Provider<Context> contextProvider, Provider<PremiumInAppBillingManager> managerProvider, Provider<Observable<CircleEntity>> circleProvider, Provider<PublishSubject<ActivityEvent>> activitySubjectProvider, Provider<PublishSubject<PremiumCheckout>> checkoutSubjectProvider, Provider<BehaviorProcessor<CirclePremiumState>> stateProcessorProvider, Provider<ModelStoreManager> circleCacheProvider, Provider<EventBus> sessionTrackerProvider, Provider<AnalyticsTracker> analyticsProvider) {
        // These asserts run only when the JVM has assertions enabled; otherwise a null module or
        // provider is stored and fails later, in createRouter.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert ioSchedulerProvider != null;
        this.ioSchedulerProvider = ioSchedulerProvider;
        assert mainSchedulerProvider != null;
        this.mainSchedulerProvider = mainSchedulerProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert managerProvider != null;
        this.managerProvider = managerProvider;
        assert circleProvider != null;
        this.circleProvider = circleProvider;
        assert activitySubjectProvider != null;
        this.activitySubjectProvider = activitySubjectProvider;
        assert checkoutSubjectProvider != null;
        this.checkoutSubjectProvider = checkoutSubjectProvider;
        assert stateProcessorProvider != null;
        this.stateProcessorProvider = stateProcessorProvider;
        assert circleCacheProvider != null;
        this.circleCacheProvider = circleCacheProvider;
        assert sessionTrackerProvider != null;
        this.sessionTrackerProvider = sessionTrackerProvider;
        assert analyticsProvider != null;
        this.analyticsProvider = analyticsProvider;
    }

    @Override
    public PremiumRouter get() {
        // Delegates to createRouter, so Dagger's get and direct calls behave the same.
        return createRouter();
    }

    public PremiumRouter createRouter() {
        // The argument order must match providePremiumRouter exactly, because swapping the two
        // scheduler values would still compile. A null router from the module raises
        // NullPointerException with the given message.
        return Preconditions.checkNotNull(this.module.providePremiumRouter(this.applicationProvider.get(), this.ioSchedulerProvider.get(), this.mainSchedulerProvider.get(), this.contextProvider.get(), this.managerProvider.get(), this.circleProvider.get(), this.activitySubjectProvider.get(), this.checkoutSubjectProvider.get(), this.stateProcessorProvider.get(), this.circleCacheProvider.get(), this.sessionTrackerProvider.get(), this.analyticsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PremiumRouter> create(PremiumModule module, Provider<Application> applicationProvider, Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> mainSchedulerProvider, Provider<Context> contextProvider, Provider<PremiumInAppBillingManager> managerProvider, Provider<Observable<CircleEntity>> circleProvider, Provider<PublishSubject<ActivityEvent>> activitySubjectProvider, Provider<PublishSubject<PremiumCheckout>> checkoutSubjectProvider, Provider<BehaviorProcessor<CirclePremiumState>> stateProcessorProvider, Provider<ModelStoreManager> circleCacheProvider, Provider<EventBus> sessionTrackerProvider, Provider<AnalyticsTracker> analyticsProvider) {
        // Takes the arguments in the same order as the constructor and adds no checks of its own.
        return new PremiumRouterFactory(module, applicationProvider, ioSchedulerProvider, mainSchedulerProvider, contextProvider, managerProvider, circleProvider, activitySubjectProvider, checkoutSubjectProvider, stateProcessorProvider, circleCacheProvider, sessionTrackerProvider, analyticsProvider);
    }
}
