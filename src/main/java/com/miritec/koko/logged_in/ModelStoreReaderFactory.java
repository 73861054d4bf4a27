/*
 * Derives a ReverseGeocodeRepository by passing the ModelStore from its Provider to
 * LoggedInModule.provideReverseGeocodeRepository. The same ModelStore input type also feeds
 * ModelStoreAccessorFactory, ModelStoreWriterFactory and OffendersUtilFactory.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.ModelStore;
import com.miritec.model_store.repository.ReverseGeocodeRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ModelStoreReaderFactory implements Factory<ReverseGeocodeRepository> {
  private final LoggedInModule module;

  private final Provider<ModelStore> modelStoreProvider;

  public ModelStoreReaderFactory(LoggedInModule module, Provider<ModelStore> modelStoreProvider) {
    assert module != null;
    this.module = module;
    assert modelStoreProvider != null;
    this.modelStoreProvider = modelStoreProvider;
  }

  /**
   * No instance is kept: each call gets a ModelStore and asks the module again, and it throws
   * NullPointerException if the module returns null.
   */
  @Override
  public ReverseGeocodeRepository get() {
    return Preconditions.checkNotNull(
        module.provideReverseGeocodeRepository(modelStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ReverseGeocodeRepository> create(
      LoggedInModule module, Provider<ModelStore> modelStoreProvider) {
    return new ModelStoreReaderFactory(module, modelStoreProvider);
  }
}
