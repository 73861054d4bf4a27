/*
 * Factory that supplies ProfileDetailRouter by resolving five providers and passing their values
 * to ProfileDetailModule.provideRouter. That method also builds an interactor and wires it into
 * the presenter and the router. So every get produces a new router and interactor and replaces the
 * module's interactor field.
 */
package com.miritec.koko.pillar_child.profile_detail;

import android.app.Application;

import com.miritec.android.map.profile_v2.ProfileRecord;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class ProvideRouterFactory implements Factory<ProfileDetailRouter> {
  private final ProfileDetailModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<ProfileDetailPresenter> presenterProvider;

  /**
   * Supplies the record stream that the new interactor passes to the presenter on start.
   */
  private final Provider<Observable<ProfileRecord>> recordProvider;

  /**
   * Only stores the module and providers, resolving nothing until get; the asserts run only with
   * assertions enabled.
   */
  public ProvideRouterFactory(
      ProfileDetailModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<ProfileDetailPresenter> presenterProvider,
      Provider<Observable<ProfileRecord>> recordProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert mainSchedulerProvider != null;
    this.mainSchedulerProvider = mainSchedulerProvider;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert recordProvider != null;
    this.recordProvider = recordProvider;
  }

  @Override
  public ProfileDetailRouter get() {
    // Providers are read in argument order: application, main scheduler, IO scheduler, presenter,
    // record stream. The presenter obtained here is the one provideRouter wires to the new
    // interactor. A null router fails with the message below.
    return Preconditions.checkNotNull(
        module.provideRouter(
            applicationProvider.get(),
            mainSchedulerProvider.get(),
            ioSchedulerProvider.get(),
            presenterProvider.get(),
            recordProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that calls the constructor with the same arguments.
   */
  public static Factory<ProfileDetailRouter> create(
      ProfileDetailModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<ProfileDetailPresenter> presenterProvider,
      Provider<Observable<ProfileRecord>> recordProvider) {
    return new ProvideRouterFactory(
        module,
        applicationProvider,
        mainSchedulerProvider,
        ioSchedulerProvider,
        presenterProvider,
        recordProvider);
  }
}
