/*
 * Supplies a PlusRouter by pulling seven dependencies from their providers and handing them to
 * PlusModule.provideRouter. Each get() repeats the whole build, so it yields a new router and a
 * new interactor and replaces the interactor stored on the module.
 */
package com.miritec.koko.plus;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.utils.AnalyticsTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class PlusModule_ProvideRouterFactory implements Factory<PlusRouter> {

    private final PlusModule module;

    private final Provider<Application> applicationProvider;

    /**
     * Passed as provideRouter's subscribe scheduler. mainSchedulerProvider goes in the next slot
     * as the observe scheduler; the two are matched only by position, since both are Scheduler.
     */
    private final Provider<Scheduler> ioSchedulerProvider;

    private final Provider<Scheduler> mainSchedulerProvider;

    private final Provider<PlusPresenter> presenterProvider;

    /**
     * Gives the EventBus that the router and the interactor share for their bus emits.
     */
    private final Provider<EventBus> circleManagerProvider;

    private final Provider<AnalyticsTracker> analyticsProvider;

    private final Provider<Context> contextProvider;

    public PlusModule_ProvideRouterFactory(PlusModule module,
            Provider<Application> applicationProvider,
            Provider<Scheduler> ioSchedulerProvider,
            Provider<Scheduler> mainSchedulerProvider,
            Provider<PlusPresenter> presenterProvider,
            Provider<EventBus> circleManagerProvider,
            Provider<AnalyticsTracker> analyticsProvider,
            Provider<Context> contextProvider) {
        // Asserts run only with Java assertions enabled, so otherwise a null provider is caught
        // only when get() dereferences it.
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
        assert circleManagerProvider != null;
        this.circleManagerProvider = circleManagerProvider;
        assert analyticsProvider != null;
        this.analyticsProvider = analyticsProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public PlusRouter get() {
        return provideRouter();
    }

    public PlusRouter provideRouter() {
        // Providers are called in argument order, once each per get(). The presenter obtained here
        // is the one wired to the new interactor, and a view only reaches that interactor if it is
        // given the same presenter.
        return Preconditions.checkNotNull(module.provideRouter(applicationProvider.get(),
                ioSchedulerProvider.get(),
                mainSchedulerProvider.get(),
                presenterProvider.get(),
                circleManagerProvider.get(),
                analyticsProvider.get(),
                contextProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry that only wraps the constructor.
     */
    public static Factory<PlusRouter> create(PlusModule module,
            Provider<Application> applicationProvider,
            Provider<Scheduler> ioSchedulerProvider,
            Provider<Scheduler> mainSchedulerProvider,
            Provider<PlusPresenter> presenterProvider,
            Provider<EventBus> circleManagerProvider,
            Provider<AnalyticsTracker> analyticsProvider,
            Provider<Context> contextProvider) {
        return new PlusModule_ProvideRouterFactory(module,
            applicationProvider,
            ioSchedulerProvider,
            mainSchedulerProvider,
            presenterProvider,
            circleManagerProvider,
            analyticsProvider,
            contextProvider);
    }
}
