/*
 * Dagger factory that calls the module's provideInteractor on every get and rejects a null result
 * through Preconditions.checkNotNull. It caches nothing, so each get yields a new Presenter2.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EmergencyContactsFueModule_ProvideInteractorFactory implements Factory<EmergencyContactsFuePresenter2> {
  private final EmergencyContactsFueModule module;

  public EmergencyContactsFueModule_ProvideInteractorFactory(EmergencyContactsFueModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public EmergencyContactsFuePresenter2 get() {
    return Preconditions.checkNotNull(
        module.provideInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EmergencyContactsFuePresenter2> create(EmergencyContactsFueModule module) {
    return new EmergencyContactsFueModule_ProvideInteractorFactory(module);
  }
}
