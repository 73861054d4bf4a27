/*
 * Dagger factory that supplies DriveEventDetailPresenter2 by delegating to
 * DriveEventDetailModule.createPresenter. It keeps one provider per dependency. On every get it
 * pulls a value from each provider and passes them to the module in a fixed order. If the module
 * returns null, checkNotNull throws a NullPointerException with the message shown, so get never
 * returns null.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail;

import android.app.Application;

import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.repository.DriveReportRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class DriveEventDetailPresenterFactory implements Factory<DriveEventDetailPresenter2> {
  private final DriveEventDetailModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<DriveReportRepository> modelStoreProvider;

  private final Provider<DriveEventDetailInteractor2> interactorProvider;

  private final Provider<AnalyticsTracker> utilsProvider;

  public DriveEventDetailPresenterFactory(DriveEventDetailModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<DriveReportRepository> modelStoreProvider,
      Provider<DriveEventDetailInteractor2> interactorProvider,
      Provider<AnalyticsTracker> utilsProvider) {
    // These asserts run only when the JVM has assertions enabled. Without them a null provider is
    // stored and only fails later, when get() calls it.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert mainSchedulerProvider != null;
    this.mainSchedulerProvider = mainSchedulerProvider;
    assert modelStoreProvider != null;
    this.modelStoreProvider = modelStoreProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert utilsProvider != null;
    this.utilsProvider = utilsProvider;
  }

  @Override
  public DriveEventDetailPresenter2 get() {
    // The providers are resolved on each call. Whether presenters share the schedulers, repository
    // or interactor therefore depends on how those providers are scoped, not on this class.
    return Preconditions.checkNotNull(
        module.createPresenter(
        applicationProvider.get(), ioSchedulerProvider.get(), mainSchedulerProvider.get(), modelStoreProvider.get(), interactorProvider.get(), utilsProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that only wraps the constructor; it does no caching of its own.
   */
  public static Factory<DriveEventDetailPresenter2> create(DriveEventDetailModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<DriveReportRepository> modelStoreProvider,
      Provider<DriveEventDetailInteractor2> interactorProvider,
      Provider<AnalyticsTracker> utilsProvider) {
    return new DriveEventDetailPresenterFactory(module, applicationProvider, ioSchedulerProvider, mainSchedulerProvider, modelStoreProvider, interactorProvider, utilsProvider);
  }
}
