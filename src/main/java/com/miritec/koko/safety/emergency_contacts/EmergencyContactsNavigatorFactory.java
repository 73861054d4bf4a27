/*
 * Supplies an EmergencyContactsNavigator for Dagger. Each get call fetches an interactor from its
 * provider and has the module wrap it in a new navigator, throwing if the module returns null.
 */
package com.miritec.koko.safety.emergency_contacts;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EmergencyContactsNavigatorFactory implements Factory<EmergencyContactsInteractor.EmergencyContactsNavigator> {
  private final EmergencyContactsModule module;

  private final Provider<EmergencyContactsInteractor> interactorProvider;

  public EmergencyContactsNavigatorFactory(
      EmergencyContactsModule module, Provider<EmergencyContactsInteractor> interactorProvider) {
    assert module != null;
    this.module = module;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public EmergencyContactsInteractor.EmergencyContactsNavigator get() {
    // The navigator routes through whatever interactor the provider returns, so navigators share
    // state only if that provider returns the same instance.
    return Preconditions.checkNotNull(
        module.provideNavigator(interactorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EmergencyContactsInteractor.EmergencyContactsNavigator> create(
      EmergencyContactsModule module, Provider<EmergencyContactsInteractor> interactorProvider) {
    return new EmergencyContactsNavigatorFactory(module, interactorProvider);
  }
}
