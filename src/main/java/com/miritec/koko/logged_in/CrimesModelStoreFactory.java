/*
 * Builds the CrimesModelStore by resolving a local and a remote crimes store from their providers
 * and passing both to the module's provideCrimesStore. Both providers are asked on every get(),
 * local first and then remote, because Java evaluates call arguments left to right. A null result
 * from the module throws NullPointerException instead of reaching callers.
 */
package com.miritec.koko.logged_in;

import com.miritec.safety.model_store.crimes.CrimesLocalStore;
import com.miritec.safety.model_store.crimes.CrimesModelStore;
import com.miritec.safety.model_store.crimes.CrimesRemoteStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CrimesModelStoreFactory implements Factory<CrimesModelStore> {
  private final LoggedInModule module;

  private final Provider<CrimesLocalStore> localStoreProvider;

  private final Provider<CrimesRemoteStore> remoteStoreProvider;

  /**
   * Parameter order is module, then local, then remote, and create passes its arguments through in
   * that same order.
   */
  public CrimesModelStoreFactory(LoggedInModule module,
      Provider<CrimesLocalStore> localStoreProvider,
      Provider<CrimesRemoteStore> remoteStoreProvider) {
    assert module != null;
    this.module = module;
    assert localStoreProvider != null;
    this.localStoreProvider = localStoreProvider;
    assert remoteStoreProvider != null;
    this.remoteStoreProvider = remoteStoreProvider;
  }

  @Override
  public CrimesModelStore get() {
    return provideCrimesModelStore();
  }

  public CrimesModelStore provideCrimesModelStore() {
    return Preconditions.checkNotNull(module.provideCrimesStore(localStoreProvider.get(), remoteStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CrimesModelStore> create(LoggedInModule module,
      Provider<CrimesLocalStore> localStoreProvider,
      Provider<CrimesRemoteStore> remoteStoreProvider) {
    return new CrimesModelStoreFactory(module, localStoreProvider, remoteStoreProvider);
  }
}
