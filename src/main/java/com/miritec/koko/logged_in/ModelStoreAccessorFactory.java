/*
 * This PlaceRepository is the model_store.repository type, which differs from the
 * model_store.places PlaceRepository supplied by PlacesServiceFactory. Because the types are
 * distinct, the two bindings do not collide in the graph.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.ModelStore;
import com.miritec.model_store.repository.PlaceRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for PlaceRepository, produced by the module's provideCirclePlacesStore from
 * the ModelStore.
 */
public final class ModelStoreAccessorFactory implements Factory<PlaceRepository> {
  private final LoggedInModule module;

  private final Provider<ModelStore> modelStoreProvider;

  public ModelStoreAccessorFactory(LoggedInModule module, Provider<ModelStore> modelStoreProvider) {
    assert module != null;
    this.module = module;
    assert modelStoreProvider != null;
    this.modelStoreProvider = modelStoreProvider;
  }

  /**
   * A ModelStore is fetched from its provider on each call. checkNotNull rejects a null repository
   * with a NullPointerException.
   */
  @Override
  public PlaceRepository get() {
    return Preconditions.checkNotNull(
        module.provideCirclePlacesStore(modelStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PlaceRepository> create(
      LoggedInModule module, Provider<ModelStore> modelStoreProvider) {
    return new ModelStoreAccessorFactory(module, modelStoreProvider);
  }
}
