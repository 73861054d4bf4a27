/*
 * Supplies a PlaceAlertSyncStore by passing a PlaceAlertLocalStore and a PlaceAlertRemoteStore to
 * the module method provideDriveReportStore. The two inputs are the types that
 * PlaceAlertsStoreFactory and PlaceAlertsRemoteFactory supply, so asking for the sync store pulls
 * in both. PlacesServiceFactory calls a module method of the same name with place stores and a
 * different result type, so a change to it must keep both call sites compiling.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.place_alerts.PlaceAlertLocalStore;
import com.miritec.model_store.place_alerts.PlaceAlertRemoteStore;
import com.miritec.model_store.place_alerts.PlaceAlertSyncStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PlaceAlertsServiceFactory implements Factory<PlaceAlertSyncStore> {
  private final LoggedInModule module;

  private final Provider<PlaceAlertLocalStore> placeAlertsStoreProvider;

  private final Provider<PlaceAlertRemoteStore> placeAlertsRemoteProvider;

  public PlaceAlertsServiceFactory(
      LoggedInModule module,
      Provider<PlaceAlertLocalStore> placeAlertsStoreProvider,
      Provider<PlaceAlertRemoteStore> placeAlertsRemoteProvider) {
    // The asserts apply only with assertions enabled. Otherwise a null provider is kept and fails
    // in get.
    assert module != null;
    this.module = module;
    assert placeAlertsStoreProvider != null;
    this.placeAlertsStoreProvider = placeAlertsStoreProvider;
    assert placeAlertsRemoteProvider != null;
    this.placeAlertsRemoteProvider = placeAlertsRemoteProvider;
  }

  /**
   * The local store is fetched before the remote one, and a null result throws
   * NullPointerException.
   */
  @Override
  public PlaceAlertSyncStore get() {
    return Preconditions.checkNotNull(
        module.provideDriveReportStore(placeAlertsStoreProvider.get(), placeAlertsRemoteProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PlaceAlertSyncStore> create(
      LoggedInModule module,
      Provider<PlaceAlertLocalStore> placeAlertsStoreProvider,
      Provider<PlaceAlertRemoteStore> placeAlertsRemoteProvider) {
    return new PlaceAlertsServiceFactory(module, placeAlertsStoreProvider, placeAlertsRemoteProvider);
  }
}
