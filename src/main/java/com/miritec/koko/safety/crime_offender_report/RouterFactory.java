/*
 * Dagger factory for the report router. Because provideRouter is an instance method, it keeps the
 * module object alongside one Provider per argument. Each get pulls a value from all nine
 * providers, calls module.provideRouter and rejects a null result. The router's constructor then
 * links the presenter it received to the interactor it received.
 */
package com.miritec.koko.safety.crime_offender_report;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.safety.model_store.util.CrimesUtil;
import com.miritec.safety.model_store.util.OffendersUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class RouterFactory implements Factory<CrimeOffenderReportRouter> {
  /**
   * Must be non-null by the time get runs, because get calls provideRouter on it.
   */
  private final CrimeOffenderReportModule module;

  private final Provider<Application> application;

  private final Provider<Scheduler> ioScheduler;

  private final Provider<Scheduler> uiScheduler;

  /**
   * The router's presenter and the presenter inside the interactor come from separate provider
   * calls. They are the same object only if the providers return a shared instance. Otherwise the
   * router links a different presenter to the interactor.
   */
  private final Provider<CrimeOffenderReportPresenter> presenter;

  private final Provider<CrimeOffenderReportInteractor> interactor;

  private final Provider<com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderReportModule> viewComponent;

  private final Provider<CrimesUtil> crimesUtil;

  private final Provider<OffendersUtil> offendersUtil;

  private final Provider<EventBus> core360Component;

  public RouterFactory(CrimeOffenderReportModule module, Provider<Application> application,
                       Provider<Scheduler> ioScheduler, Provider<Scheduler> uiScheduler,
                       Provider<CrimeOffenderReportPresenter> presenter,
                       Provider<CrimeOffenderReportInteractor> interactor,
                       Provider<com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderReportModule> viewComponent,
                       Provider<CrimesUtil> crimesUtil, Provider<OffendersUtil> offendersUtil,
                       Provider<EventBus> core360Component) {
    // These asserts check the arguments only when Java assertions are enabled.
    assert module != null;
    this.module = module;
    assert application != null;
    this.application = application;
    assert ioScheduler != null;
    this.ioScheduler = ioScheduler;
    assert uiScheduler != null;
    this.uiScheduler = uiScheduler;
    assert presenter != null;
    this.presenter = presenter;
    assert interactor != null;
    this.interactor = interactor;
    assert viewComponent != null;
    this.viewComponent = viewComponent;
    assert crimesUtil != null;
    this.crimesUtil = crimesUtil;
    assert offendersUtil != null;
    this.offendersUtil = offendersUtil;
    assert core360Component != null;
    this.core360Component = core360Component;
  }

  /**
   * Each get calls every provider once, in argument order, and yields a new router because
   * provideRouter always constructs one. A null result becomes a NullPointerException with the
   * message shown.
   */
  @Override
  public CrimeOffenderReportRouter get() {
    return Preconditions.checkNotNull(module.provideRouter(application.get(), ioScheduler.get(), uiScheduler
            .get(), presenter.get(), interactor.get(), viewComponent.get(), crimesUtil.get(), offendersUtil
            .get(), core360Component.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Returns a new factory on every call, bound to the given module.
   */
  public static Factory<CrimeOffenderReportRouter> create(CrimeOffenderReportModule module,
                                                          Provider<Application> application,
                                                          Provider<Scheduler> ioScheduler,
                                                          Provider<Scheduler> uiScheduler,
                                                          Provider<CrimeOffenderReportPresenter> presenter,
                                                          Provider<CrimeOffenderReportInteractor> interactor,
                                                          Provider<com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderReportModule> viewComponent,
                                                          Provider<CrimesUtil> crimesUtil,
                                                          Provider<OffendersUtil> offendersUtil,
                                                          Provider<EventBus> core360Component) {
    return new RouterFactory(module, application, ioScheduler, uiScheduler, presenter, interactor,
            viewComponent, crimesUtil, offendersUtil, core360Component);
  }
}
