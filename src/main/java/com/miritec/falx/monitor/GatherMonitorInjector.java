/*
 * Injects the clock and the repository into a GatherMonitor by writing its package-private fields
 * directly, drawing a value from each Provider every time injectMembers runs.
 */
package com.miritec.falx.monitor;

import com.miritec.falx.data.DataService;
import com.miritec.falx.data.Repository;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the clock and repository fields of a GatherMonitor.
 */
public final class GatherMonitorInjector implements MembersInjector<GatherMonitor> {
  private final Provider<DataService> dataProvider;
  private final Provider<Repository> repositoryProvider;

  public GatherMonitorInjector(Provider<DataService> dataProvider, Provider<Repository> repositoryProvider) {
    this.dataProvider = dataProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<GatherMonitor> create(Provider<DataService> dataProvider, Provider<Repository> repositoryProvider) {
    return new GatherMonitorInjector(dataProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(GatherMonitor instance) {
    // A null target throws at once, before either provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Order matters only on failure: an exception from this provider stops before the repository
    // is set.
    instance.dataService = dataProvider.get();
    instance.repository = repositoryProvider.get();
  }
}
