/*
 * Creates the DriveReportRemoteStore from an API client. get() resolves the injected API provider,
 * passes the client to the module's provideDriveReportRemoteStore and null-checks the result.
 * Apart from the module, that client is its only dependency. The remote store it returns is the
 * type DriverReportStoreFactory takes alongside the local one.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.driver_report_store.DriveReportRemoteStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DriverReportRemoteStoreFactory implements Factory<DriveReportRemoteStore> {
  private final LoggedInModule module;

  private final Provider<Life360Api> life360ApiProvider;

  public DriverReportRemoteStoreFactory(LoggedInModule module,
      Provider<Life360Api> life360ApiProvider) {
    assert module != null;
    this.module = module;
    assert life360ApiProvider != null;
    this.life360ApiProvider = life360ApiProvider;
  }

  @Override
  public DriveReportRemoteStore get() {
    return provideDriverReportRemoteStore();
  }

  public DriveReportRemoteStore provideDriverReportRemoteStore() {
    return Preconditions.checkNotNull(module.provideDriveReportRemoteStore(life360ApiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DriveReportRemoteStore> create(LoggedInModule module,
      Provider<Life360Api> life360ApiProvider) {
    return new DriverReportRemoteStoreFactory(module, life360ApiProvider);
  }
}
