/*
 * Dagger members injector that assigns DriveStatsListInjector.presenter from a provider; create
 * wraps a provider in a new instance and injectMembers does the assignment.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DriveStatsListInjector_MembersInjector
    implements MembersInjector<DriveStatsListInjector> {
  private final Provider<DriveStatsListRouter> presenterProvider;

  public DriveStatsListInjector_MembersInjector(Provider<DriveStatsListRouter> presenterProvider) {
    // The assert only fires when JVM assertions are enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(DriveStatsListInjector instance) {
    // A null target fails fast with NullPointerException rather than being skipped.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static MembersInjector<DriveStatsListInjector> create(
      Provider<DriveStatsListRouter> presenterProvider) {
    return new DriveStatsListInjector_MembersInjector(presenterProvider);
  }
}
