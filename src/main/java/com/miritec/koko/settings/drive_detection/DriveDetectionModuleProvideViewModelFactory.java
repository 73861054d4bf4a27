/*
 * Dagger factory for DriveDetectionViewModel: get() pulls the application, both schedulers and a
 * controller from their providers and hands them to DriveDetectionModule.provideViewModel, which
 * also builds the presenter and wires it to the controller. Nothing is cached here, so each get()
 * asks every provider again and yields a fresh view model.
 */
package com.miritec.koko.settings.drive_detection;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class DriveDetectionModuleProvideViewModelFactory implements Factory<DriveDetectionViewModel> {
  private final DriveDetectionModule module;

  private final Provider<Application> applicationProvider;

  /**
   * Supplies the scheduler passed as provideViewModel's subscribe scheduler.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  /**
   * Supplies the scheduler passed as provideViewModel's observer scheduler.
   */
  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<DriveDetectionController> controllerProvider;

  @Override
  public DriveDetectionViewModel get() {
    // Arguments are read from their providers in the order provideViewModel declares them, and
    // checkNotNull rejects a null result with the message below.
    return Preconditions.checkNotNull(
        module.provideViewModel(
            applicationProvider.get(),
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            controllerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public DriveDetectionModuleProvideViewModelFactory(
      DriveDetectionModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<DriveDetectionController> controllerProvider) {
    // Each assert runs only with Java assertions enabled; otherwise a null provider shows up as a
    // NullPointerException at the first get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert controllerProvider != null;
    this.controllerProvider = controllerProvider;
  }

  /**
   * Static form of the constructor, taking the same five arguments in the same order.
   */
  public static Factory<DriveDetectionViewModel> create(
      DriveDetectionModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<DriveDetectionController> controllerProvider) {
    return new DriveDetectionModuleProvideViewModelFactory(
        module, applicationProvider, subscribeSchedulerProvider, observeSchedulerProvider, controllerProvider);
  }
}
