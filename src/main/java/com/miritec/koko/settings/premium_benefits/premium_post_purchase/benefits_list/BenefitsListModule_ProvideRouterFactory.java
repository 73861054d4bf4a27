/*
 * Supplies a BenefitsListRouter by pulling each dependency from its Provider and passing them to
 * BenefitsListModule.provideRouter. Nothing is cached here. Each get call resolves the providers
 * again and calls the module again, which creates a new presenter and router.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list;

import android.app.Application;
import android.content.Context;

import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public final class BenefitsListModule_ProvideRouterFactory implements Factory<BenefitsListRouter> {
    private final BenefitsListModule module;
    private final Provider<Application> applicationProvider;
    /**
     * Its value is passed as the module's subscribe scheduler, the first of the two Scheduler
     * arguments.
     */
    private final Provider<Scheduler> ioSchedulerProvider;
    private final Provider<Scheduler> observeSchedulerProvider;
    private final Provider<Context> contextProvider;
    private final Provider<Observable<CircleEntity>> circleSourceProvider;

    public BenefitsListModule_ProvideRouterFactory(BenefitsListModule module,
                                                   Provider<Application> applicationProvider,
                                                   Provider<Scheduler> ioSchedulerProvider,
                                                   Provider<Scheduler> observeSchedulerProvider,
                                                   Provider<Context> contextProvider,
                                                   Provider<Observable<CircleEntity>> circleSourceProvider) {
        // These asserts run only when assertions are enabled; in a normal build a null provider
        // fails only when get is called.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert ioSchedulerProvider != null;
        this.ioSchedulerProvider = ioSchedulerProvider;
        assert observeSchedulerProvider != null;
        this.observeSchedulerProvider = observeSchedulerProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert circleSourceProvider != null;
        this.circleSourceProvider = circleSourceProvider;
    }

    @Override
    public BenefitsListRouter get() {
        // Arguments follow the module's parameter order: application, subscribe scheduler, observe
        // scheduler, context, circle source. Swapping the two schedulers would still compile but
        // swap the roles the presenter gives them. A null result makes checkNotNull throw a
        // NullPointerException with the given message.
        return Preconditions.checkNotNull(module.provideRouter(applicationProvider.get(), ioSchedulerProvider.get(), observeSchedulerProvider.get(), contextProvider.get(), circleSourceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point that only forwards to the constructor.
     */
    public static Factory<BenefitsListRouter> create(BenefitsListModule module, Provider<Application> applicationProvider, Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> observeSchedulerProvider, Provider<Context> contextProvider, Provider<Observable<CircleEntity>> circleSourceProvider) {
        return new BenefitsListModule_ProvideRouterFactory(module, applicationProvider, ioSchedulerProvider, observeSchedulerProvider, contextProvider, circleSourceProvider);
    }
}
