/*
 * Dagger factory that builds the crash detection router by taking one value from each of nine
 * providers and passing them to the module's createRouter. The providers are captured at
 * construction and read only when get() is called. As a result, every get() resolves them again
 * and builds a new router and interactor. Each get() also replaces the module's stored interactor,
 * which is what the interactor factory returns, so the router has to be requested before the
 * interactor.
 */
package com.miritec.koko.safety.crash_detection;

import android.app.Application;
import android.content.Context;

import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.safety.model_store.util.CrashStatsUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CrashDetectionModule_ProvideRouterFactory
        implements Factory<CrashDetectionRouter> {
    /**
     * The module whose createRouter does the real construction and keeps the resulting interactor.
     */
    private final CrashDetectionModule module;
    private final Provider<Application> applicationProvider;
    /**
     * The two Scheduler providers differ only by position: the first feeds createRouter's
     * subscribe parameter and the second its observe parameter.
     */
    private final Provider<io.reactivex.Scheduler> subscribeSchedulerProvider;
    private final Provider<io.reactivex.Scheduler> observeSchedulerProvider;
    private final Provider<Context> contextProvider;
    /**
     * The presenter it supplies is passed to the router and also gets the new interactor as its
     * listener.
     */
    private final Provider<CrashDetectionPresenter> presenterProvider;
    /**
     * Supplies the circle stream that the list interactor receives.
     */
    private final Provider<io.reactivex.Observable<CircleEntity>> circleEntityProvider;
    /**
     * Supplies the AnalyticsTracker argument.
     */
    private final Provider<AnalyticsTracker> utilsProvider;
    /**
     * Supplies the InAppMessenger argument.
     */
    private final Provider<InAppMessenger> utilitiesProvider;
    private final Provider<CrashStatsUtil> crashStatsUtilProvider;

    public CrashDetectionModule_ProvideRouterFactory(CrashDetectionModule module,
                                                     Provider<Application> applicationProvider,
                                                     Provider<io.reactivex.Scheduler> subscribeSchedulerProvider,
                                                     Provider<io.reactivex.Scheduler> observeSchedulerProvider,
                                                     Provider<Context> contextProvider,
                                                     Provider<CrashDetectionPresenter> presenterProvider,
                                                     Provider<io.reactivex.Observable<CircleEntity>> circleEntityProvider,
                                                     Provider<AnalyticsTracker> utilsProvider,
                                                     Provider<InAppMessenger> utilitiesProvider,
                                                     Provider<CrashStatsUtil> crashStatsUtilProvider) {
        // Each assert guards one argument, but asserts run only when assertions are enabled;
        // otherwise a null provider goes unnoticed until get() dereferences it.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert subscribeSchedulerProvider != null;
        this.subscribeSchedulerProvider = subscribeSchedulerProvider;
        assert observeSchedulerProvider != null;
        this.observeSchedulerProvider = observeSchedulerProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert circleEntityProvider != null;
        this.circleEntityProvider = circleEntityProvider;
        assert utilsProvider != null;
        this.utilsProvider = utilsProvider;
        assert utilitiesProvider != null;
        this.utilitiesProvider = utilitiesProvider;
        assert crashStatsUtilProvider != null;
        this.crashStatsUtilProvider = crashStatsUtilProvider;
    }

    @Override
    public CrashDetectionRouter get() {
        return provideRouter();
    }

    /**
     * Static entry point used instead of the constructor; it takes the same arguments in the same
     * order and adds nothing.
     */
    public static Factory<CrashDetectionRouter> create(CrashDetectionModule module,
                                                       Provider<Application> applicationProvider,
                                                       Provider<io.reactivex.Scheduler> subscribeSchedulerProvider,
                                                       Provider<io.reactivex.Scheduler> observeSchedulerProvider,
                                                       Provider<Context> contextProvider,
                                                       Provider<CrashDetectionPresenter> presenterProvider,
                                                       Provider<io.reactivex.Observable<CircleEntity>> circleEntityProvider,
                                                       Provider<AnalyticsTracker> utilsProvider,
                                                       Provider<InAppMessenger> utilitiesProvider,
                                                       Provider<CrashStatsUtil> crashStatsUtilProvider) {
        return new CrashDetectionModule_ProvideRouterFactory(
                module,
                applicationProvider,
                subscribeSchedulerProvider,
                observeSchedulerProvider,
                contextProvider,
                presenterProvider,
                circleEntityProvider,
                utilsProvider,
                utilitiesProvider,
                crashStatsUtilProvider);
    }

    /**
     * Java evaluates arguments left to right, so the providers are called in createRouter's
     * parameter order, and each call runs every provider once.
     */
    public CrashDetectionRouter provideRouter() {
        // A null router from createRouter would raise NullPointerException here; the shown
        // createRouter always returns the router it constructed.
        return Preconditions.checkNotNull(module.createRouter(
                applicationProvider.get(),
                subscribeSchedulerProvider.get(),
                observeSchedulerProvider.get(),
                contextProvider.get(),
                presenterProvider.get(),
                circleEntityProvider.get(),
                utilsProvider.get(),
                utilitiesProvider.get(),
                crashStatsUtilProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
