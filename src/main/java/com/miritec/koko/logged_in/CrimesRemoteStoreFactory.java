/*
 * Produces the CrimesRemoteStore by fetching a SafetyApi from its provider and handing it to the
 * module's provideCrimesRemoteStore. The API is fetched again on each get(), so any sharing of one
 * API instance comes from how that provider is scoped, not from this class.
 */
package com.miritec.koko.logged_in;

import com.miritec.safety.api.SafetyApi;
import com.miritec.safety.model_store.crimes.CrimesRemoteStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CrimesRemoteStoreFactory implements Factory<CrimesRemoteStore> {
  private final LoggedInModule module;

  private final Provider<SafetyApi> safetyApiProvider;

  public CrimesRemoteStoreFactory(LoggedInModule module, Provider<SafetyApi> safetyApiProvider) {
    assert module != null;
    this.module = module;
    assert safetyApiProvider != null;
    this.safetyApiProvider = safetyApiProvider;
  }

  @Override
  public CrimesRemoteStore get() {
    return provideCrimesRemoteStore();
  }

  /**
   * Throws NullPointerException with the fixed message if the module returns null.
   */
  public CrimesRemoteStore provideCrimesRemoteStore() {
    return Preconditions.checkNotNull(module.provideCrimesRemoteStore(safetyApiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CrimesRemoteStore> create(LoggedInModule module,
      Provider<SafetyApi> safetyApiProvider) {
    return new CrimesRemoteStoreFactory(module, safetyApiProvider);
  }
}
