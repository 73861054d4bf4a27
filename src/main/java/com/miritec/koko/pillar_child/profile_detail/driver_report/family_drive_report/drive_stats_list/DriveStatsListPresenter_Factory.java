/*
 * Dagger factory for DriveStatsListRouter: get reads the Application and the interactor queue from
 * their providers and calls DriveStatsListModule.providePresenter, rejecting a null result with a
 * NullPointerException; create builds the factory.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Queue;

import javax.inject.Provider;

public final class DriveStatsListPresenter_Factory implements Factory<DriveStatsListRouter> {
  private final DriveStatsListModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<Queue<DriveStatsListInteractor>> queueProvider;

  public DriveStatsListPresenter_Factory(
      DriveStatsListModule module,
      Provider<Application> applicationProvider,
      Provider<Queue<DriveStatsListInteractor>> queueProvider) {
    // Asserts run only when JVM assertions are enabled.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert queueProvider != null;
    this.queueProvider = queueProvider;
  }

  @Override
  public DriveStatsListRouter get() {
    // The queue provider is resolved on each call, so when it is backed by
    // DriveStatsListInteractorQueue_Factory each router gets a freshly built interactor queue.
    return Preconditions.checkNotNull(
        module.providePresenter(applicationProvider.get(), queueProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DriveStatsListRouter> create(
      DriveStatsListModule module,
      Provider<Application> applicationProvider,
      Provider<Queue<DriveStatsListInteractor>> queueProvider) {
    return new DriveStatsListPresenter_Factory(module, applicationProvider, queueProvider);
  }
}
