/*
 * Dagger factory for DriveDetectionListController: get() takes the application, both schedulers,
 * the analytics tracker and the DriveAnalysisManager from their providers and calls
 * DriveDetectionListModule.provideController. Each get() therefore also replaces the presenter
 * stored in the module, and DriveDetectionListModuleProvidePresenterFactory returns that stored
 * presenter.
 */
package com.miritec.koko.settings.drive_detection.drive_detection_list;

import android.app.Application;

import com.miritec.koko.utilities.DriveAnalysisManager;
import com.miritec.kokocore.utils.AnalyticsTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class DriveDetectionListModuleProvideControllerFactory implements Factory<DriveDetectionListController> {
  private final DriveDetectionListModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  /**
   * Supplies the DriveAnalysisManager passed as provideController's last argument.
   */
  private final Provider<DriveAnalysisManager> permissionHelperProvider;

  @Override
  public DriveDetectionListController get() {
    // Providers are read in argument order, and checkNotNull rejects a null controller with the
    // message below.
    return Preconditions.checkNotNull(
        module.provideController(
            applicationProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), analyticsProvider.get(), permissionHelperProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public DriveDetectionListModuleProvideControllerFactory(
      DriveDetectionListModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<AnalyticsTracker> analyticsProvider,
      Provider<DriveAnalysisManager> permissionHelperProvider) {
    // Asserts run only with Java assertions enabled; otherwise a null provider fails at the first
    // get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert permissionHelperProvider != null;
    this.permissionHelperProvider = permissionHelperProvider;
  }

  /**
   * Static form of the constructor, taking the same six arguments in the same order.
   */
  public static Factory<DriveDetectionListController> create(
      DriveDetectionListModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<AnalyticsTracker> analyticsProvider,
      Provider<DriveAnalysisManager> permissionHelperProvider) {
    return new DriveDetectionListModuleProvideControllerFactory(
        module, applicationProvider, subscribeSchedulerProvider, observeSchedulerProvider, analyticsProvider, permissionHelperProvider);
  }
}
