/*
 * Returns the EmergencyContactsLocalStore made by the module's provideEmergencyContactsLocalStore,
 * which takes no arguments. A null return becomes a NullPointerException with the @Provides
 * message. EmergencyContactsStoreFactory takes a provider of this type as its second store input.
 */
package com.miritec.koko.logged_in;

import com.miritec.safety.model_store.emergency_contacts.EmergencyContactsLocalStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EmergencyContactsLocalStoreFactory implements Factory<EmergencyContactsLocalStore> {
  private final LoggedInModule module;

  public EmergencyContactsLocalStoreFactory(LoggedInModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public EmergencyContactsLocalStore get() {
    return provideEmergencyContactsLocalStore();
  }

  public EmergencyContactsLocalStore provideEmergencyContactsLocalStore() {
    return Preconditions.checkNotNull(module.provideEmergencyContactsLocalStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EmergencyContactsLocalStore> create(LoggedInModule module) {
    return new EmergencyContactsLocalStoreFactory(module);
  }
}
