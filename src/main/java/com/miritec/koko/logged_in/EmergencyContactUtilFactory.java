/*
 * Provides an EmergencyContactUtil built from the shared ModelStore. get() resolves the ModelStore
 * provider and passes it to the module method provideCircleListObservable, whose return type here
 * is EmergencyContactUtil. The result is null-checked.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.ModelStore;
import com.miritec.safety.model_store.util.EmergencyContactUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EmergencyContactUtilFactory implements Factory<EmergencyContactUtil> {
  private final LoggedInModule module;

  private final Provider<ModelStore> modelStoreProvider;

  public EmergencyContactUtilFactory(LoggedInModule module, Provider<ModelStore> modelStoreProvider) {
    assert module != null;
    this.module = module;
    assert modelStoreProvider != null;
    this.modelStoreProvider = modelStoreProvider;
  }

  @Override
  public EmergencyContactUtil get() {
    return provideEmergencyContactUtil();
  }

  public EmergencyContactUtil provideEmergencyContactUtil() {
    // Each call builds from whatever ModelStore the provider yields at that moment; nothing is
    // stored in this factory.
    return Preconditions.checkNotNull(module.provideCircleListObservable(modelStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EmergencyContactUtil> create(LoggedInModule module,
      Provider<ModelStore> modelStoreProvider) {
    return new EmergencyContactUtilFactory(module, modelStoreProvider);
  }
}
