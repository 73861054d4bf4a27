/*
 * Produces a DriveReportRepository from the shared ModelStore. get() resolves the ModelStore
 * provider and passes it to the module method provideCircleRemoteStore, whose return type in this
 * binding is DriveReportRepository. The result is null-checked and not kept.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.ModelStore;
import com.miritec.model_store.repository.DriveReportRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SettingsStoreFactory implements Factory<DriveReportRepository> {
  private final LoggedInModule module;

  private final Provider<ModelStore> modelStoreProvider;

  public SettingsStoreFactory(LoggedInModule module, Provider<ModelStore> modelStoreProvider) {
    assert module != null;
    this.module = module;
    assert modelStoreProvider != null;
    this.modelStoreProvider = modelStoreProvider;
  }

  @Override
  public DriveReportRepository get() {
    return provideSettingsStore();
  }

  /**
   * The ModelStore is fetched from the provider on every call, so this factory never holds a
   * reference of its own.
   */
  public DriveReportRepository provideSettingsStore() {
    return Preconditions.checkNotNull(module.provideCircleRemoteStore(modelStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DriveReportRepository> create(LoggedInModule module,
      Provider<ModelStore> modelStoreProvider) {
    return new SettingsStoreFactory(module, modelStoreProvider);
  }
}
