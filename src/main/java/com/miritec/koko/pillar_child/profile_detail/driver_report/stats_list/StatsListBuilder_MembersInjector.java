/*
 * Fills a StatsListBuilder's header field from a provider of StatsListPresenter2, asking the
 * provider again on each injectMembers call. The assert rejects a null provider only when
 * assertions are enabled, while a null target always throws NullPointerException.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StatsListBuilder_MembersInjector implements MembersInjector<StatsListBuilder> {
  private final Provider<StatsListPresenter2> headerProvider;

  public StatsListBuilder_MembersInjector(Provider<StatsListPresenter2> headerProvider) {
    assert headerProvider != null;
    this.headerProvider = headerProvider;
  }

  public static MembersInjector<StatsListBuilder> create(
      Provider<StatsListPresenter2> headerProvider) {
    return new StatsListBuilder_MembersInjector(headerProvider);
  }

  @Override
  public void injectMembers(StatsListBuilder instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.header = headerProvider.get();
  }

}
