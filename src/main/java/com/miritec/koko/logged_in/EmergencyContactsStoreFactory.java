/*
 * Combines an EmergencyContactsRemoteStore and an EmergencyContactsLocalStore into the
 * EmergencyContactsStore via the module's provideEmergencyContactsStore. Unlike the crimes and
 * drive-report factories, this one puts the remote provider first, so remote is resolved before
 * local on each get(). The combined store is null-checked and not cached.
 */
package com.miritec.koko.logged_in;

import com.miritec.safety.model_store.emergency_contacts.EmergencyContactsLocalStore;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactsRemoteStore;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EmergencyContactsStoreFactory implements Factory<EmergencyContactsStore> {
  private final LoggedInModule module;

  private final Provider<EmergencyContactsRemoteStore> remoteStoreProvider;

  private final Provider<EmergencyContactsLocalStore> localStoreProvider;

  /**
   * Constructor and create both take remote before local; keep that order in step with the module
   * call below, which receives them the same way.
   */
  public EmergencyContactsStoreFactory(LoggedInModule module,
      Provider<EmergencyContactsRemoteStore> remoteStoreProvider,
      Provider<EmergencyContactsLocalStore> localStoreProvider) {
    assert module != null;
    this.module = module;
    assert remoteStoreProvider != null;
    this.remoteStoreProvider = remoteStoreProvider;
    assert localStoreProvider != null;
    this.localStoreProvider = localStoreProvider;
  }

  @Override
  public EmergencyContactsStore get() {
    return provideEmergencyContactsStore();
  }

  public EmergencyContactsStore provideEmergencyContactsStore() {
    // A NullPointerException from either provider or from the null check ends the call, and no
    // partial store is returned.
    return Preconditions.checkNotNull(module.provideEmergencyContactsStore(remoteStoreProvider.get(), localStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EmergencyContactsStore> create(LoggedInModule module,
      Provider<EmergencyContactsRemoteStore> remoteStoreProvider,
      Provider<EmergencyContactsLocalStore> localStoreProvider) {
    return new EmergencyContactsStoreFactory(module, remoteStoreProvider, localStoreProvider);
  }
}
