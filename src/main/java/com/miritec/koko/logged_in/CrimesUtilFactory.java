/*
 * Supplies a CrimesUtil built from the shared ModelStore. get() resolves the ModelStore provider
 * and passes the result to the module's provideCrimesUtil. CrimesUtil is the type
 * CrimesListFactory asks its provider for before it calls getCrimes.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.ModelStore;
import com.miritec.safety.model_store.util.CrimesUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CrimesUtilFactory implements Factory<CrimesUtil> {
  private final LoggedInModule module;

  private final Provider<ModelStore> modelStoreProvider;

  public CrimesUtilFactory(LoggedInModule module, Provider<ModelStore> modelStoreProvider) {
    assert module != null;
    this.module = module;
    assert modelStoreProvider != null;
    this.modelStoreProvider = modelStoreProvider;
  }

  @Override
  public CrimesUtil get() {
    return provideCrimesUtil();
  }

  /**
   * The ModelStore is resolved before the module call, so any failure in that provider surfaces
   * here.
   */
  public CrimesUtil provideCrimesUtil() {
    return Preconditions.checkNotNull(module.provideCrimesUtil(modelStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CrimesUtil> create(LoggedInModule module,
      Provider<ModelStore> modelStoreProvider) {
    return new CrimesUtilFactory(module, modelStoreProvider);
  }
}
