/*
 * Dagger factory that yields a StatsListPresenter2. It pulls an Application and a presenter queue
 * from its providers and passes them to StatsListModule.providePresenter.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Queue;

import javax.inject.Provider;

public final class StatsListModule_ProvidePresenterFactory implements Factory<StatsListPresenter2> {
    private final StatsListModule module;
    private final Provider<Application> applicationProvider;

    private final Provider<Queue<StatsListPresenter>> queueProvider;

    /**
     * The asserts only run when the JVM has assertions enabled, so otherwise a null provider only
     * shows up later, inside get().
     */
    public StatsListModule_ProvidePresenterFactory(StatsListModule module, Provider<Application> applicationProvider, Provider<Queue<StatsListPresenter>> queueProvider) {
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert queueProvider != null;
        this.queueProvider = queueProvider;
    }

    @Override
    public StatsListPresenter2 get() {
        // Each get() pulls a queue from queueProvider and builds a new StatsListPresenter2 from
        // it. A null result from the module throws with the message given.
        return Preconditions.checkNotNull(module.providePresenter(applicationProvider.get(), queueProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<StatsListPresenter2> create(StatsListModule module, Provider<Application> applicationProvider, Provider<Queue<StatsListPresenter>> queueProvider) {
        return new StatsListModule_ProvidePresenterFactory(module, applicationProvider, queueProvider);
    }
}
