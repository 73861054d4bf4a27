/*
 * Dagger factory that yields the single-presenter queue. It calls StatsListModule.provideQueue
 * with an Application and two schedulers taken from its providers.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import java.util.Queue;

import javax.inject.Provider;

public final class StatsListModule_ProvideQueueFactory implements Factory<Queue<StatsListPresenter>> {
    private final StatsListModule module;
    private final Provider<Application> applicationProvider;

    private final Provider<Scheduler> ioSchedulerProvider;

    private final Provider<Scheduler> mainSchedulerProvider;

    /**
     * Only stores the providers; nothing is fetched until get() runs. The asserts fire only when
     * assertions are enabled.
     */
    public StatsListModule_ProvideQueueFactory(StatsListModule module, Provider<Application> applicationProvider, Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> mainSchedulerProvider) {
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert ioSchedulerProvider != null;
        this.ioSchedulerProvider = ioSchedulerProvider;
        assert mainSchedulerProvider != null;
        this.mainSchedulerProvider = mainSchedulerProvider;
    }

    @Override
    public Queue<StatsListPresenter> get() {
        // applicationProvider is read twice, once for the application parameter and once for
        // applicationContext. The io scheduler fills the plain scheduler slot and the main
        // scheduler fills mainThreadScheduler. A null queue throws with the given message.
        return Preconditions.checkNotNull(module.provideQueue(applicationProvider.get(), ioSchedulerProvider.get(), mainSchedulerProvider.get(), applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point for building the factory; it only forwards the module and providers to
     * the constructor.
     */
    public static Factory<Queue<StatsListPresenter>> create(StatsListModule module, Provider<Application> applicationProvider, Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> mainSchedulerProvider) {
        return new StatsListModule_ProvideQueueFactory(module, applicationProvider, ioSchedulerProvider, mainSchedulerProvider);
    }
}
