/*
 * Provides PremiumBenefitsRouter as a Dagger Factory. Each get() resolves the application, io and
 * main schedulers, circle stream, billing manager and event bus from their providers and passes
 * them to the module's createPresenter. That call makes a new router and interactor pair each
 * time, and a null result is rejected with a NullPointerException carrying the fixed message.
 */
package com.miritec.koko.settings.premium_benefits;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class PremiumBenefitsPresenterFactory implements Factory<PremiumBenefitsRouter> {
    private final PremiumBenefitsModule module;

    private final Provider<Application> application;

    private final Provider<Scheduler> ioScheduler;

    private final Provider<Scheduler> mainScheduler;

    private final Provider<Observable<CircleEntity>> circleObservable;

    private final Provider<PremiumInAppBillingManager> billingManager;

    private final Provider<EventBus> analytics;

    @Override
    public PremiumBenefitsRouter get() {
        return createPresenter();
    }

    /**
     * The asserts check the module and providers only when assertions are enabled. Otherwise a
     * null provider surfaces on the first get().
     */
    public PremiumBenefitsPresenterFactory(PremiumBenefitsModule module,
                                           Provider<Application> application,
                                           Provider<Scheduler> ioScheduler,
                                           Provider<Scheduler> mainScheduler,
                                           Provider<Observable<CircleEntity>> circleObservable,
                                           Provider<PremiumInAppBillingManager> billingManager,
                                           Provider<EventBus> analytics) {
        assert module != null;
        this.module = module;
        assert application != null;
        this.application = application;
        assert ioScheduler != null;
        this.ioScheduler = ioScheduler;
        assert mainScheduler != null;
        this.mainScheduler = mainScheduler;
        assert circleObservable != null;
        this.circleObservable = circleObservable;
        assert billingManager != null;
        this.billingManager = billingManager;
        assert analytics != null;
        this.analytics = analytics;
    }

    /**
     * ioScheduler fills the subscribe-on slot and mainScheduler the observe-on slot of
     * createPresenter. Providers are read in argument order, application first.
     */
    public PremiumBenefitsRouter createPresenter() {
        return Preconditions.checkNotNull(module.createPresenter(application.get(),
                ioScheduler.get(),
                mainScheduler.get(),
                circleObservable.get(),
                billingManager.get(),
                analytics.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static factory method that wraps the constructor and returns the instance typed as a
     * Factory.
     */
    public static Factory<PremiumBenefitsRouter> create(PremiumBenefitsModule module,
                                                        Provider<Application> application,
                                                        Provider<Scheduler> ioScheduler,
                                                        Provider<Scheduler> mainScheduler,
                                                        Provider<Observable<CircleEntity>> circleObservable,
                                                        Provider<PremiumInAppBillingManager> billingManager,
                                                        Provider<EventBus> analytics) {
        return new PremiumBenefitsPresenterFactory(module, application, ioScheduler, mainScheduler, circleObservable, billingManager, analytics);
    }
}
