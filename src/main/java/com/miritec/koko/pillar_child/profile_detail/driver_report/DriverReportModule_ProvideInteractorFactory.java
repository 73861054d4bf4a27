/*
 * Dependency-injection factory that produces a DriverReportPresenter2 by passing the provided
 * ActivityEvent subject to DriverReportModule.provideInteractor. Each call re-invokes the module,
 * which constructs a new instance every time. A null result is rejected by
 * Preconditions.checkNotNull with the given message. The constructor's null checks are asserts
 * that only run when assertions are enabled.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report;

import com.miritec.koko.rx.ActivityEvent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class DriverReportModule_ProvideInteractorFactory implements Factory {
    private final DriverReportModule module;
    private final Provider<PublishSubject<ActivityEvent>> publishSubjectProvider;

    @Override
    public Object get() {
        return provideInteractor();
    }

    public DriverReportModule_ProvideInteractorFactory(DriverReportModule module, Provider<PublishSubject<ActivityEvent>> publishSubjectProvider) {
        assert module != null;
        this.module = module;
        assert publishSubjectProvider != null;
        this.publishSubjectProvider = publishSubjectProvider;
    }

    public DriverReportPresenter2 provideInteractor() {
        return Preconditions.checkNotNull(this.module.provideInteractor(this.publishSubjectProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DriverReportPresenter2> create(DriverReportModule module, Provider<PublishSubject<ActivityEvent>> publishSubjectProvider) {
        return new DriverReportModule_ProvideInteractorFactory(module, publishSubjectProvider);
    }
}
