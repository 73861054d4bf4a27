/*
 * Supplies an OffendersUtil made by LoggedInModule.provideOffendersUtil from the ModelStore given
 * by its Provider.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.ModelStore;
import com.miritec.safety.model_store.util.OffendersUtil;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class OffendersUtilFactory implements Factory<OffendersUtil> {
  private final LoggedInModule module;

  private final Provider<ModelStore> modelStoreProvider;

  /**
   * The asserts guard only when assertions are enabled. Without them a null is stored and the
   * failure moves to get.
   */
  public OffendersUtilFactory(LoggedInModule module, Provider<ModelStore> modelStoreProvider) {
    assert module != null;
    this.module = module;
    assert modelStoreProvider != null;
    this.modelStoreProvider = modelStoreProvider;
  }

  /**
   * The module is asked again on each call, and a null result throws NullPointerException.
   */
  @Override
  public OffendersUtil get() {
    return Preconditions.checkNotNull(
        module.provideOffendersUtil(modelStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OffendersUtil> create(
      LoggedInModule module, Provider<ModelStore> modelStoreProvider) {
    return new OffendersUtilFactory(module, modelStoreProvider);
  }
}
