/*
 * Supplies the emergency-contact-detail presenter by calling
 * EmergencyContactDetailModule.providePresenter on each get(). A null result becomes a
 * NullPointerException with the given message. No providers are needed because that module method
 * takes no arguments.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EmergencyContactDetailPresenterFactory
    implements Factory<EmergencyContactDetailPresenter> {
  private final EmergencyContactDetailModule module;

  public EmergencyContactDetailPresenterFactory(EmergencyContactDetailModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public EmergencyContactDetailPresenter get() {
    return Preconditions.checkNotNull(
        module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EmergencyContactDetailPresenter> create(
      EmergencyContactDetailModule module) {
    return new EmergencyContactDetailPresenterFactory(module);
  }
}
