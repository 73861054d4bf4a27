/*
 * Turns a ModelStoreManager and an EventBus into the ModelStore that CrimesUtilFactory,
 * EmergencyContactUtilFactory and SettingsStoreFactory each take a provider for. Each get()
 * resolves the manager first and the bus second, passes both to the module's provideModelStore and
 * null-checks the result.
 */
package com.miritec.koko.logged_in;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.model_store.ModelStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModelStoreFactory implements Factory<ModelStore> {
  private final LoggedInModule module;

  private final Provider<ModelStoreManager> kokoComponentProvider;

  private final Provider<EventBus> coreServiceProvider;

  public ModelStoreFactory(LoggedInModule module,
      Provider<ModelStoreManager> kokoComponentProvider,
      Provider<EventBus> coreServiceProvider) {
    assert module != null;
    this.module = module;
    assert kokoComponentProvider != null;
    this.kokoComponentProvider = kokoComponentProvider;
    assert coreServiceProvider != null;
    this.coreServiceProvider = coreServiceProvider;
  }

  @Override
  public ModelStore get() {
    return provideModelStore();
  }

  /**
   * No instance is held here. A second get() asks both providers and the module again, so whether
   * everyone shares one ModelStore depends on scoping outside this class.
   */
  public ModelStore provideModelStore() {
    return Preconditions.checkNotNull(module.provideModelStore(kokoComponentProvider.get(), coreServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ModelStore> create(LoggedInModule module,
      Provider<ModelStoreManager> kokoComponentProvider,
      Provider<EventBus> coreServiceProvider) {
    return new ModelStoreFactory(module, kokoComponentProvider, coreServiceProvider);
  }
}
