/*
 * Supplies a ReverseGeocodeStore by handing LoggedInModule.provideReverseGeocodeStore a
 * ReverseGeocodeLocalStore and a ReverseGeocodeRemoteStore, each taken from its Provider. Those
 * input types are the ones FeatureFlagsFactory and Life360RepositoryFactory produce, so this store
 * is built on top of both.
 */
package com.miritec.koko.logged_in;

import com.miritec.geocode.ReverseGeocodeLocalStore;
import com.miritec.geocode.ReverseGeocodeRemoteStore;
import com.miritec.geocode.ReverseGeocodeStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CompositeRepositoryFactory implements Factory<ReverseGeocodeStore> {
  private final LoggedInModule module;

  private final Provider<ReverseGeocodeLocalStore> modelStoreProvider;

  private final Provider<ReverseGeocodeRemoteStore> life360RepositoryProvider;

  public CompositeRepositoryFactory(
      LoggedInModule module,
      Provider<ReverseGeocodeLocalStore> modelStoreProvider,
      Provider<ReverseGeocodeRemoteStore> life360RepositoryProvider) {
    // The asserts check only when assertions are enabled. Otherwise a null module or provider is
    // kept and first fails when get is called.
    assert module != null;
    this.module = module;
    assert modelStoreProvider != null;
    this.modelStoreProvider = modelStoreProvider;
    assert life360RepositoryProvider != null;
    this.life360RepositoryProvider = life360RepositoryProvider;
  }

  /**
   * The local provider is read before the remote one. A null store from the module throws
   * NullPointerException.
   */
  @Override
  public ReverseGeocodeStore get() {
    return Preconditions.checkNotNull(
        module.provideReverseGeocodeStore(modelStoreProvider.get(), life360RepositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ReverseGeocodeStore> create(
      LoggedInModule module,
      Provider<ReverseGeocodeLocalStore> modelStoreProvider,
      Provider<ReverseGeocodeRemoteStore> life360RepositoryProvider) {
    return new CompositeRepositoryFactory(module, modelStoreProvider, life360RepositoryProvider);
  }
}
