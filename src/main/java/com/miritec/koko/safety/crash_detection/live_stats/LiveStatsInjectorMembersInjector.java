/*
 * Fills a LiveStatsInjector's presenter field from a presenter provider. Each injectMembers call
 * asks the provider again, so whether the same presenter comes back depends on the provider. A
 * null instance throws before the provider is touched.
 */
package com.miritec.koko.safety.crash_detection.live_stats;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LiveStatsInjectorMembersInjector implements MembersInjector<LiveStatsInjector> {
  private final Provider<LiveStatsPresenter> presenterProvider;

  public LiveStatsInjectorMembersInjector(Provider<LiveStatsPresenter> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(LiveStatsInjector instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static MembersInjector<LiveStatsInjector> create(
      Provider<LiveStatsPresenter> presenterProvider) {
    return new LiveStatsInjectorMembersInjector(presenterProvider);
  }
}
