/*
 * Fills both package-private fields of an AlarmMonitor from two Providers, the clock first and
 * then the repository, each taken anew on every injectMembers call.
 */
package com.miritec.falx.monitor;

import com.miritec.falx.data.DataService;
import com.miritec.falx.data.Repository;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the clock and repository fields of a AlarmMonitor.
 */
public final class AlarmMonitorInjector implements MembersInjector<AlarmMonitor> {
  private final Provider<DataService> dataProvider;
  private final Provider<Repository> repositoryProvider;

  public AlarmMonitorInjector(Provider<DataService> dataProvider, Provider<Repository> repositoryProvider) {
    this.dataProvider = dataProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<AlarmMonitor> create(Provider<DataService> dataProvider, Provider<Repository> repositoryProvider) {
    return new AlarmMonitorInjector(dataProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(AlarmMonitor instance) {
    // The null check comes before either provider is asked, so a null target leaves both providers
    // untouched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // If this get throws, the repository field keeps its old value.
    instance.dataService = dataProvider.get();
    instance.repository = repositoryProvider.get();
  }
}
