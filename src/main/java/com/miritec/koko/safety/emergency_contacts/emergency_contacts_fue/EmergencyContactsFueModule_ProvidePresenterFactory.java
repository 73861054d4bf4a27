/*
 * Dagger factory that returns the module's presenter field on each get. Because provideWorkflow is
 * what sets that field, get throws NullPointerException through checkNotNull if it is called
 * before the workflow has been provided.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EmergencyContactsFueModule_ProvidePresenterFactory implements Factory<EmergencyContactsFuePresenter> {
  private final EmergencyContactsFueModule module;

  public EmergencyContactsFueModule_ProvidePresenterFactory(EmergencyContactsFueModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public EmergencyContactsFuePresenter get() {
    return Preconditions.checkNotNull(
        module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EmergencyContactsFuePresenter> create(EmergencyContactsFueModule module) {
    return new EmergencyContactsFueModule_ProvidePresenterFactory(module);
  }
}
