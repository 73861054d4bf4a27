/*
 * Dagger factory that builds the circle stats presenter by reading five providers and passing the
 * values to the module's createPresenter. The providers are stored at construction and read on
 * each get(). Every request therefore produces a new presenter and interactor pair and replaces
 * the interactor held by the module.
 */
package com.miritec.koko.safety.crash_detection.di;

import android.app.Application;

import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.safety.model_store.util.CrashStatsUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CircleStatsModule_CreatePresenterFactory implements Factory<CircleStatsPresenter> {
    private final CircleStatsModule module;
    private final Provider<Application> applicationProvider;
    /**
     * The first Scheduler provider goes to the subscribe parameter and the second to the observe
     * parameter; only their position tells them apart.
     */
    private final Provider<io.reactivex.Scheduler> subscribeSchedulerProvider;
    private final Provider<io.reactivex.Scheduler> observeSchedulerProvider;
    /**
     * Supplies the circle stream that the new interactor subscribes to in onStart.
     */
    private final Provider<io.reactivex.Observable<CircleEntity>> circleObservableProvider;
    private final Provider<CrashStatsUtil> crashStatsUtilProvider;

    public CircleStatsModule_CreatePresenterFactory(CircleStatsModule module,
                                                    Provider<Application> applicationProvider,
                                                    Provider<io.reactivex.Scheduler> subscribeSchedulerProvider,
                                                    Provider<io.reactivex.Scheduler> observeSchedulerProvider,
                                                    Provider<io.reactivex.Observable<CircleEntity>> circleObservableProvider,
                                                    Provider<CrashStatsUtil> crashStatsUtilProvider) {
        // Asserts run only with assertions enabled, so in a normal run a null provider would show
        // up later as a NullPointerException in get().
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert subscribeSchedulerProvider != null;
        this.subscribeSchedulerProvider = subscribeSchedulerProvider;
        assert observeSchedulerProvider != null;
        this.observeSchedulerProvider = observeSchedulerProvider;
        assert circleObservableProvider != null;
        this.circleObservableProvider = circleObservableProvider;
        assert crashStatsUtilProvider != null;
        this.crashStatsUtilProvider = crashStatsUtilProvider;
    }

    @Override
    public CircleStatsPresenter get() {
        return createPresenter();
    }

    /**
     * Static creation path that mirrors the constructor argument for argument.
     */
    public static Factory<CircleStatsPresenter> create(CircleStatsModule module,
                                                       Provider<Application> applicationProvider,
                                                       Provider<io.reactivex.Scheduler> subscribeSchedulerProvider,
                                                       Provider<io.reactivex.Scheduler> observeSchedulerProvider,
                                                       Provider<io.reactivex.Observable<CircleEntity>> circleObservableProvider,
                                                       Provider<CrashStatsUtil> crashStatsUtilProvider) {
        return new CircleStatsModule_CreatePresenterFactory(
                module,
                applicationProvider,
                subscribeSchedulerProvider,
                observeSchedulerProvider,
                circleObservableProvider,
                crashStatsUtilProvider);
    }

    public CircleStatsPresenter createPresenter() {
        // Arguments are evaluated left to right, so the providers are called in createPresenter's
        // parameter order. A null result from the module would throw NullPointerException with
        // this message, though the shown module always returns its new presenter.
        return Preconditions.checkNotNull(module.createPresenter(
                applicationProvider.get(),
                subscribeSchedulerProvider.get(),
                observeSchedulerProvider.get(),
                circleObservableProvider.get(),
                crashStatsUtilProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
