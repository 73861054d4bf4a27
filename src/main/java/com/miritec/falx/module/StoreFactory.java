/*
 * Supplies a MonitorStorage from MonitorStoreModule.provideStore and throws NullPointerException
 * on a null result.
 */
package com.miritec.falx.module;

import com.miritec.falx.monitor_store.MonitorStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StoreFactory implements Factory<MonitorStorage> {
  private final MonitorStoreModule module;

  public StoreFactory(MonitorStoreModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public MonitorStorage get() {
    // The component does not memoize this factory, so each get makes a new DefaultMonitorStorage;
    // only the memoized MonitorStore factory calls it.
    return Preconditions.checkNotNull(module.provideStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MonitorStorage> create(MonitorStoreModule module) {
    return new StoreFactory(module);
  }
}
