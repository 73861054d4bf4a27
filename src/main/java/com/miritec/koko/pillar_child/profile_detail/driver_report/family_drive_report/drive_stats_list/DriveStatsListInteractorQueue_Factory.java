/*
 * Dagger factory that produces the queue holding the list's interactor. It keeps the module and
 * four providers, and each get call reads fresh values from the providers and delegates to
 * DriveStatsListModule.provideInteractorQueue, so a new queue and interactor are built every time.
 * create is the static entry point used to construct the factory.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list;

import android.app.Application;

import com.miritec.kokocore.utils.AnalyticsTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import java.util.Queue;

import javax.inject.Provider;

public final class DriveStatsListInteractorQueue_Factory
    implements Factory<Queue<DriveStatsListInteractor>> {
  private final DriveStatsListModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<Scheduler> ioSchedulerProvider;
  private final Provider<Scheduler> mainSchedulerProvider;
  private final Provider<AnalyticsTracker> utilsProvider;

  public DriveStatsListInteractorQueue_Factory(
      DriveStatsListModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<AnalyticsTracker> utilsProvider) {
    // These null checks are asserts, active only when JVM assertions are enabled.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert mainSchedulerProvider != null;
    this.mainSchedulerProvider = mainSchedulerProvider;
    assert utilsProvider != null;
    this.utilsProvider = utilsProvider;
  }

  @Override
  public Queue<DriveStatsListInteractor> get() {
    // The application provider is read twice because provideInteractorQueue takes the Application
    // both as application and as context; a null result from the module becomes a
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideInteractorQueue(
            applicationProvider.get(),
            ioSchedulerProvider.get(),
            mainSchedulerProvider.get(),
            applicationProvider.get(),
            utilsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Queue<DriveStatsListInteractor>> create(
      DriveStatsListModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<AnalyticsTracker> utilsProvider) {
    return new DriveStatsListInteractorQueue_Factory(
        module, applicationProvider, ioSchedulerProvider, mainSchedulerProvider, utilsProvider);
  }
}
