/*
 * Builds a MonitorStore by passing a Context and a MonitorStorage, taken from two providers, to
 * MonitorStoreModule.provideMonitorStore, and rejects a null result.
 */
package com.miritec.falx.module;

import android.content.Context;

import com.miritec.falx.monitor_store.MonitorStore;
import com.miritec.falx.monitor_store.MonitorStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class MonitorStoreFactory implements Factory<MonitorStore> {
  private final MonitorStoreModule module;
  private final Provider<Context> contextProvider;
  private final Provider<MonitorStorage> storeProvider;

  public MonitorStoreFactory(MonitorStoreModule module, Provider<Context> contextProvider, Provider<MonitorStorage> storeProvider) {
    // The asserts are active only with assertions enabled, so otherwise a null argument surfaces
    // as a NullPointerException in get.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert storeProvider != null;
    this.storeProvider = storeProvider;
  }

  @Override
  public MonitorStore get() {
    // Both providers are queried on every call. When storeProvider is not memoized, each get
    // therefore receives a new storage as well as returning a new store.
    return Preconditions.checkNotNull(module.provideMonitorStore(contextProvider.get(), storeProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MonitorStore> create(MonitorStoreModule module, Provider<Context> contextProvider, Provider<MonitorStorage> storeProvider) {

    return new MonitorStoreFactory(module, contextProvider, storeProvider);
  }
}
