/*
 * Gives a ServiceMonitor its clock and repository by assigning its package-private fields, asking
 * each Provider for a value again whenever injectMembers is called.
 */
package com.miritec.falx.monitor;

import com.miritec.falx.data.DataService;
import com.miritec.falx.data.Repository;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the clock and repository fields of a ServiceMonitor.
 */
public final class ServiceMonitorInjector implements MembersInjector<ServiceMonitor> {
  private final Provider<DataService> dataProvider;
  private final Provider<Repository> repositoryProvider;

  public ServiceMonitorInjector(Provider<DataService> dataProvider, Provider<Repository> repositoryProvider) {
    this.dataProvider = dataProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<ServiceMonitor> create(Provider<DataService> dataProvider, Provider<Repository> repositoryProvider) {
    return new ServiceMonitorInjector(dataProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(ServiceMonitor instance) {
    // The null check happens before either provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The clock is set before the repository, so an exception thrown here leaves the repository
    // field untouched.
    instance.dataService = dataProvider.get();
    instance.repository = repositoryProvider.get();
  }
}
