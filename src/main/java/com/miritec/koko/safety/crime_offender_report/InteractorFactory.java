/*
 * Dagger factory for the report interactor. It keeps one Provider per dependency, and on each get
 * it pulls a value from every Provider and passes them to
 * CrimeOffenderReportModule.provideInteractor. That method always constructs a new object, so each
 * get returns a new interactor. Whether the interactor's dependencies are shared between calls
 * depends on the providers supplied.
 */
package com.miritec.koko.safety.crime_offender_report;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.safety.model_store.util.CrimesUtil;
import com.miritec.safety.model_store.util.OffendersUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class InteractorFactory implements Factory<CrimeOffenderReportInteractor> {
    /**
     * Providers are stored without being called, so building this factory creates none of the
     * dependencies. Nothing is fetched until get runs.
     */
    private final Provider<Application> application;

    private final Provider<Scheduler> ioScheduler;

    private final Provider<Scheduler> uiScheduler;

    /**
     * Presenter handed to the interactor. If this provider returns a new object per call, as
     * PresenterFactory does, each interactor gets a different presenter.
     */
    private final Provider<CrimeOffenderReportPresenter> presenter;

    private final Provider<CrimesUtil> crimesUtil;

    private final Provider<OffendersUtil> offendersUtil;

    private final Provider<Flowable<MemberEntity>> memberObservable;

    private final Provider<AnalyticsTracker> coreUtils;

    private final Provider<EventBus> core360Component;

    public InteractorFactory(Provider<Application> application, Provider<Scheduler> ioScheduler,
                             Provider<Scheduler> uiScheduler, Provider<CrimeOffenderReportPresenter> presenter,
                             Provider<CrimesUtil> crimesUtil, Provider<OffendersUtil> offendersUtil,
                             Provider<Flowable<MemberEntity>> memberObservable,
                             Provider<AnalyticsTracker> coreUtils,
                             Provider<EventBus> core360Component) {
        // These asserts run only when Java assertions are enabled. Otherwise a null provider is
        // stored and fails only when get calls it.
        assert application != null;
        this.application = application;
        assert ioScheduler != null;
        this.ioScheduler = ioScheduler;
        assert uiScheduler != null;
        this.uiScheduler = uiScheduler;
        assert presenter != null;
        this.presenter = presenter;
        assert crimesUtil != null;
        this.crimesUtil = crimesUtil;
        assert offendersUtil != null;
        this.offendersUtil = offendersUtil;
        assert memberObservable != null;
        this.memberObservable = memberObservable;
        assert coreUtils != null;
        this.coreUtils = coreUtils;
        assert core360Component != null;
        this.core360Component = core360Component;
    }

    /**
     * Arguments are evaluated left to right, so the application provider is called first and the
     * event bus provider last. A provider that throws stops construction at that point. A null
     * result from provideInteractor becomes a NullPointerException carrying the message shown.
     */
    @Override
    public CrimeOffenderReportInteractor get() {
        return Preconditions.checkNotNull(CrimeOffenderReportModule.provideInteractor(application.get(), ioScheduler.get(),
                uiScheduler.get(), presenter.get(), crimesUtil.get(), offendersUtil.get(), memberObservable.get(),
                coreUtils.get(), core360Component.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Works like the constructor and returns a new factory on every call, unlike
     * PresenterFactory's single shared instance.
     */
    public static Factory<CrimeOffenderReportInteractor> create(Provider<Application> application,
                                                                Provider<Scheduler> ioScheduler,
                                                                Provider<Scheduler> uiScheduler,
                                                                Provider<CrimeOffenderReportPresenter> presenter,
                                                                Provider<CrimesUtil> crimesUtil,
                                                                Provider<OffendersUtil> offendersUtil,
                                                                Provider<Flowable<MemberEntity>> memberObservable,
                                                                Provider<AnalyticsTracker> coreUtils,
                                                                Provider<EventBus> core360Component) {
        return new InteractorFactory(application, ioScheduler, uiScheduler, presenter, crimesUtil, offendersUtil,
                memberObservable, coreUtils, core360Component);
    }
}
