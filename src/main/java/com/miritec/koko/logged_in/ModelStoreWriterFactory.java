/*
 * Supplies a CircleSettingFetcher built by LoggedInModule.provideCircleStore from the ModelStore
 * obtained through its Provider.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.ModelStore;
import com.miritec.model_store.repository.CircleSettingFetcher;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ModelStoreWriterFactory implements Factory<CircleSettingFetcher> {
  private final LoggedInModule module;

  private final Provider<ModelStore> modelStoreProvider;

  /**
   * The asserts run only with assertions enabled. Otherwise a null argument is stored and surfaces
   * as a NullPointerException in get.
   */
  public ModelStoreWriterFactory(LoggedInModule module, Provider<ModelStore> modelStoreProvider) {
    assert module != null;
    this.module = module;
    assert modelStoreProvider != null;
    this.modelStoreProvider = modelStoreProvider;
  }

  /**
   * Each call repeats the module call, and a null fetcher fails checkNotNull with a
   * NullPointerException.
   */
  @Override
  public CircleSettingFetcher get() {
    return Preconditions.checkNotNull(
        module.provideCircleStore(modelStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CircleSettingFetcher> create(
      LoggedInModule module, Provider<ModelStore> modelStoreProvider) {
    return new ModelStoreWriterFactory(module, modelStoreProvider);
  }
}
