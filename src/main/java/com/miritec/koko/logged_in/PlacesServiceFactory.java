/*
 * Supplies the model_store.places PlaceRepository by combining a PlaceLocalStore and a
 * PlacesRemoteStore through the module's provideDriveReportStore. PlaceAlertsServiceFactory calls
 * a method of that same name with place-alert stores. The inputs here are the types that
 * PlacesStoreFactory and PlacesRemoteFactory supply.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.places.PlaceLocalStore;
import com.miritec.model_store.places.PlaceRepository;
import com.miritec.model_store.places.PlacesRemoteStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PlacesServiceFactory implements Factory<PlaceRepository> {
  private final LoggedInModule module;

  private final Provider<PlaceLocalStore> placesStoreProvider;

  private final Provider<PlacesRemoteStore> placesRemoteProvider;

  public PlacesServiceFactory(
      LoggedInModule module,
      Provider<PlaceLocalStore> placesStoreProvider,
      Provider<PlacesRemoteStore> placesRemoteProvider) {
    assert module != null;
    this.module = module;
    assert placesStoreProvider != null;
    this.placesStoreProvider = placesStoreProvider;
    assert placesRemoteProvider != null;
    this.placesRemoteProvider = placesRemoteProvider;
  }

  /**
   * The local store is fetched before the remote one. A null repository fails checkNotNull with a
   * NullPointerException, and each call repeats the whole lookup.
   */
  @Override
  public PlaceRepository get() {
    return Preconditions.checkNotNull(
        module.provideDriveReportStore(placesStoreProvider.get(), placesRemoteProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PlaceRepository> create(
      LoggedInModule module,
      Provider<PlaceLocalStore> placesStoreProvider,
      Provider<PlacesRemoteStore> placesRemoteProvider) {
    return new PlacesServiceFactory(module, placesStoreProvider, placesRemoteProvider);
  }
}
