/*
 * Dagger factory for AlertsPresenter. Each get reads the application, both schedulers, the
 * selection subject and the analytics tracker from their providers and passes them to
 * AlertsModule.createPresenter. Nothing is cached, so every get builds a new presenter and a new
 * AlertsSubscriber and replaces the module's subscriber field. A null result is rejected with an
 * exception.
 */
package com.miritec.koko.settings.alerts;

import android.app.Application;

import com.miritec.kokocore.utils.AnalyticsTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class AlertsModule_ProvidePresenterFactory implements Factory<AlertsPresenter> {
    /**
     * Module whose createPresenter builds the presenter. It is shared by every get.
     */
    private final AlertsModule module;
    private final Provider<Application> $$NexusModule_ApplicationProvider;
    /**
     * Both scheduler providers have the type Scheduler, so only their position decides which one
     * is used for subscribing and which for observing.
     */
    private final Provider<Scheduler> $$KokoAppSchedulersModule_SubscribeSchedulerProvider;
    private final Provider<Scheduler> $$KokoAppSchedulersModule_ObserveSchedulerProvider;
    /**
     * Supplies the subject the new subscriber listens on. AlertsPresenter later pushes selections
     * into it through the subscriber.
     */
    private final Provider<io.reactivex.subjects.Subject<String>> $$AbstractAlertsModule_SubjectProvider;
    private final Provider<AnalyticsTracker> $$CoreAnalyticsModule_AnalyticsTrackerProvider;

    /**
     * Only stores its arguments. No provider is called here.
     */
    public AlertsModule_ProvidePresenterFactory(AlertsModule module,
                                                Provider<Application> $$NexusModule_ApplicationProvider,
                                                Provider<Scheduler> $$KokoAppSchedulersModule_SubscribeSchedulerProvider,
                                                Provider<Scheduler> $$KokoAppSchedulersModule_ObserveSchedulerProvider,
                                                Provider<io.reactivex.subjects.Subject<String>> $$AbstractAlertsModule_SubjectProvider,
                                                Provider<AnalyticsTracker> $$CoreAnalyticsModule_AnalyticsTrackerProvider) {
        // Assert-only checks, active only with assertions enabled. A null provider otherwise fails
        // later, at get.
        assert module != null;
        this.module = module;
        assert $$NexusModule_ApplicationProvider != null;
        this.$$NexusModule_ApplicationProvider = $$NexusModule_ApplicationProvider;
        assert $$KokoAppSchedulersModule_SubscribeSchedulerProvider != null;
        this.$$KokoAppSchedulersModule_SubscribeSchedulerProvider = $$KokoAppSchedulersModule_SubscribeSchedulerProvider;
        assert $$KokoAppSchedulersModule_ObserveSchedulerProvider != null;
        this.$$KokoAppSchedulersModule_ObserveSchedulerProvider = $$KokoAppSchedulersModule_ObserveSchedulerProvider;
        assert $$AbstractAlertsModule_SubjectProvider != null;
        this.$$AbstractAlertsModule_SubjectProvider = $$AbstractAlertsModule_SubjectProvider;
        assert $$CoreAnalyticsModule_AnalyticsTrackerProvider != null;
        this.$$CoreAnalyticsModule_AnalyticsTrackerProvider = $$CoreAnalyticsModule_AnalyticsTrackerProvider;
    }

    /**
     * Delegates on every call, with no caching.
     */
    @Override
    public AlertsPresenter get() {
        return providePresenter();
    }

    /**
     * Equivalent to the constructor with the same arguments.
     */
    public static Factory<AlertsPresenter> create(AlertsModule module,
                                                  Provider<Application> $$NexusModule_ApplicationProvider,
                                                  Provider<Scheduler> $$KokoAppSchedulersModule_SubscribeSchedulerProvider,
                                                  Provider<Scheduler> $$KokoAppSchedulersModule_ObserveSchedulerProvider,
                                                  Provider<io.reactivex.subjects.Subject<String>> $$AbstractAlertsModule_SubjectProvider,
                                                  Provider<AnalyticsTracker> $$CoreAnalyticsModule_AnalyticsTrackerProvider) {
        return new AlertsModule_ProvidePresenterFactory(module, $$NexusModule_ApplicationProvider, $$KokoAppSchedulersModule_SubscribeSchedulerProvider, $$KokoAppSchedulersModule_ObserveSchedulerProvider, $$AbstractAlertsModule_SubjectProvider, $$CoreAnalyticsModule_AnalyticsTrackerProvider);
    }

    /**
     * The argument order must match createPresenter: application, subscribe scheduler, observe
     * scheduler, subject, analytics. The subject provider is called once per get, so the new
     * subscriber listens on whatever subject that provider returns at that moment.
     */
    public AlertsPresenter providePresenter() {
        // Throws with the given message if createPresenter returns null.
        return Preconditions.checkNotNull(module.createPresenter($$NexusModule_ApplicationProvider.get(), $$KokoAppSchedulersModule_SubscribeSchedulerProvider.get(), $$KokoAppSchedulersModule_ObserveSchedulerProvider.get(), $$AbstractAlertsModule_SubjectProvider.get(), $$CoreAnalyticsModule_AnalyticsTrackerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
