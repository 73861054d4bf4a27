/*
 * Dagger factory that asks EmergencyContactsListModule for a presenter on every get call, so each
 * call yields a new instance; a null result is rejected with NullPointerException.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EmergencyContactsListPresenterFactory implements Factory {
  private final EmergencyContactsListModule module;

  @Override
  public Object get() {
    return providePresenter();
  }

  public EmergencyContactsListPresenterFactory(EmergencyContactsListModule module) {
    assert module != null;
    this.module = module;
  }

  public EmergencyContactsListPresenter providePresenter() {
    return Preconditions.checkNotNull(
        module.createPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EmergencyContactsListPresenter> create(EmergencyContactsListModule module) {
    return new EmergencyContactsListPresenterFactory(module);
  }
}
