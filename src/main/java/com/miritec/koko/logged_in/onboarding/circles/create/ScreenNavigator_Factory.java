/*
 * Supplies CreateInteractor.ScreenNavigator instances through CreateModule.provideScreenNavigator,
 * passing the interactor fetched from its provider.
 */
package com.miritec.koko.logged_in.onboarding.circles.create;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ScreenNavigator_Factory implements Factory<CreateInteractor.ScreenNavigator> {
  private final CreateModule module;

  private final Provider<CreateInteractor> interactorProvider;

  public ScreenNavigator_Factory(CreateModule module, Provider<CreateInteractor> interactorProvider) {
    assert module != null;
    this.module = module;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public CreateInteractor.ScreenNavigator get() {
    // Each get builds a new navigator bound to whatever interactor the provider returns at that
    // moment; a null result throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideScreenNavigator(interactorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CreateInteractor.ScreenNavigator> create(
      CreateModule module, Provider<CreateInteractor> interactorProvider) {
    return new ScreenNavigator_Factory(module, interactorProvider);
  }
}
