/*
 * Dagger factory that returns the list interactor stored in EmergencyContactsListModule. Until
 * createFueInteractor has run on that module, getInteractor returns null, so this factory fails
 * with NullPointerException.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EmergencyContactsListInteractorFactory implements Factory {
  private final EmergencyContactsListModule module;

  @Override
  public Object get() {
    return provideInteractor();
  }

  public EmergencyContactsListInteractorFactory(EmergencyContactsListModule module) {
    assert module != null;
    this.module = module;
  }

  public EmergencyContactsListInteractor provideInteractor() {
    // Returns the interactor from the latest createFueInteractor call, not a new one.
    return Preconditions.checkNotNull(
        module.getInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EmergencyContactsListInteractor> create(EmergencyContactsListModule module) {
    return new EmergencyContactsListInteractorFactory(module);
  }
}
