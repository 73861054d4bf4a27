/*
 * Produces a JoinScreenHandler on each get() by taking the interactor from its provider and
 * calling JoinModule.provideScreenHandler, which binds the handler to that interactor.
 */
package com.miritec.koko.logged_in.onboarding.circles.join;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class JoinScreenHandler_Factory implements Factory<JoinInteractor.JoinScreenHandler> {
  private final JoinModule module;

  private final Provider<JoinInteractor> interactorProvider;

  public JoinScreenHandler_Factory(
      JoinModule module, Provider<JoinInteractor> interactorProvider) {
    assert module != null;
    this.module = module;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public JoinInteractor.JoinScreenHandler get() {
    // Getting the interactor may in turn build the router, since JoinInteractor_Factory pulls it.
    // A null handler throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideScreenHandler(interactorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<JoinInteractor.JoinScreenHandler> create(
      JoinModule module, Provider<JoinInteractor> interactorProvider) {
    return new JoinScreenHandler_Factory(module, interactorProvider);
  }
}
