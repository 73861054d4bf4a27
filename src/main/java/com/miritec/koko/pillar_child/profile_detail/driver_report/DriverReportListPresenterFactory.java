/*
 * Dagger-style factory that builds DriverReportListPresenter instances through a
 * DriverReportModule. Each get call pulls a value from every one of the six providers and passes
 * them, in a fixed order, to the module's buildInteractor. The providers' own scoping decides
 * whether those values are shared between presenters. A null result from the module fails with a
 * NullPointerException carrying Dagger's standard message, so the module must never return null.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report;

import android.app.Application;

import com.miritec.model_store.repository.DriveReportRepository;
import com.miritec.model_store.repository.MemberRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class DriverReportListPresenterFactory implements Factory<DriverReportListPresenter> {
    private final DriverReportModule module;
    private final Provider<Application> applicationProvider;
    private final Provider<Scheduler> schedulerProvider;
    private final Provider<Scheduler> mainSchedulerProvider;
    private final Provider<DriveReportRepository> reportStoreProvider;
    private final Provider<DriverReportPresenter2> presenterProvider;
    private final Provider<MemberRepository> cacheProvider;

    public DriverReportListPresenterFactory(DriverReportModule module, Provider<Application> applicationProvider,
                                            Provider<Scheduler> schedulerProvider,
                                            Provider<Scheduler> mainSchedulerProvider,
                                            Provider<DriveReportRepository> reportStoreProvider,
                                            Provider<DriverReportPresenter2> presenterProvider,
                                            Provider<MemberRepository> cacheProvider) {
        // These assert statements run only when the JVM has assertions enabled; otherwise a null
        // provider is stored and only fails later, when get() dereferences it.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert schedulerProvider != null;
        this.schedulerProvider = schedulerProvider;
        assert mainSchedulerProvider != null;
        this.mainSchedulerProvider = mainSchedulerProvider;
        assert reportStoreProvider != null;
        this.reportStoreProvider = reportStoreProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert cacheProvider != null;
        this.cacheProvider = cacheProvider;
    }

    @Override
    public DriverReportListPresenter get() {
        // Delegates with no caching, so each injection builds a new presenter.
        return newPresenter();
    }

    public DriverReportListPresenter newPresenter() {
        // Arguments go to buildInteractor in the order application, scheduler, main scheduler,
        // report repository, parent presenter, member repository. The two scheduler providers
        // share a type, so swapping them would still compile but would change which scheduler the
        // module receives in each position.
        return Preconditions
                .checkNotNull(module.buildInteractor(applicationProvider.get(), schedulerProvider.get(),
                        mainSchedulerProvider.get(), reportStoreProvider.get(),
                        presenterProvider.get(), cacheProvider.get()),
                        "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point that only forwards to the constructor; it checks nothing beyond the
     * constructor's asserts.
     */
    public static Factory<DriverReportListPresenter> create(DriverReportModule module,
                                                            Provider<Application> applicationProvider,
                                                            Provider<Scheduler> schedulerProvider,
                                                            Provider<Scheduler> mainSchedulerProvider,
                                                            Provider<DriveReportRepository> reportStoreProvider,
                                                            Provider<DriverReportPresenter2> presenterProvider,
                                                            Provider<MemberRepository> cacheProvider) {
        return new DriverReportListPresenterFactory(module, applicationProvider,
                schedulerProvider, mainSchedulerProvider,
                reportStoreProvider, presenterProvider, cacheProvider);
    }
}
