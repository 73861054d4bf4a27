/*
 * Hands out the CrimesLocalStore built by the module's provideCrimesLocalStore, with no inputs of
 * its own. A null return becomes a NullPointerException carrying the @Provides message instead of
 * being passed on.
 */
package com.miritec.koko.logged_in;

import com.miritec.safety.model_store.crimes.CrimesLocalStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CrimesLocalStoreFactory implements Factory<CrimesLocalStore> {
  private final LoggedInModule module;

  public CrimesLocalStoreFactory(LoggedInModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CrimesLocalStore get() {
    return provideCrimesLocalStore();
  }

  public CrimesLocalStore provideCrimesLocalStore() {
    return Preconditions.checkNotNull(module.provideCrimesLocalStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor, with the instance typed as the Factory
   * interface.
   */
  public static Factory<CrimesLocalStore> create(LoggedInModule module) {
    return new CrimesLocalStoreFactory(module);
  }
}
