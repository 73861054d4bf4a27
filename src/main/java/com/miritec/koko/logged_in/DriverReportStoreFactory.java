/*
 * Resolves the local store first and the remote store second, in argument order, then lets the
 * module's provideDriveReportStore combine them and null-checks what comes back. Both providers
 * are consulted on every get(), so no combined store is kept between calls.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.driver_report_store.DriveReportStore2;
import com.miritec.model_store.driver_report_store.DriveReportRemoteStore;
import com.miritec.model_store.driver_report_store.DriveReportStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Produces the DriveReportStore2 that KokoComponentFactory passes into ModelStoreManager. It
 * joins the local DriveReportStore with the remote store.
 */
public final class DriverReportStoreFactory implements Factory<DriveReportStore2> {
  private final LoggedInModule module;

  private final Provider<DriveReportStore> localStoreProvider;

  private final Provider<DriveReportRemoteStore> remoteStoreProvider;

  /**
   * The asserts guard the providers only when assertions are enabled. Without them, a null
   * provider surfaces as a NullPointerException on the first get() rather than here.
   */
  public DriverReportStoreFactory(LoggedInModule module,
      Provider<DriveReportStore> localStoreProvider,
      Provider<DriveReportRemoteStore> remoteStoreProvider) {
    assert module != null;
    this.module = module;
    assert localStoreProvider != null;
    this.localStoreProvider = localStoreProvider;
    assert remoteStoreProvider != null;
    this.remoteStoreProvider = remoteStoreProvider;
  }

  @Override
  public DriveReportStore2 get() {
    return provideDriverReportStore();
  }

  /**
   * The local provider yields the base DriveReportStore while the result is a DriveReportStore2,
   * so producing the DriveReportStore2 is left to the module method.
   */
  public DriveReportStore2 provideDriverReportStore() {
    return Preconditions.checkNotNull(module.provideDriveReportStore(localStoreProvider.get(), remoteStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DriveReportStore2> create(LoggedInModule module,
      Provider<DriveReportStore> localStoreProvider,
      Provider<DriveReportRemoteStore> remoteStoreProvider) {
    return new DriverReportStoreFactory(module, localStoreProvider, remoteStoreProvider);
  }
}
