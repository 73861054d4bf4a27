/*
 * Produces a ScreenListener on each get by taking a CirclesInteractor from its provider and having
 * the module create a listener bound to it; create wraps the constructor.
 */
package com.miritec.koko.logged_in.onboarding.circles;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CirclesScreenListenerFactory
    implements Factory<CirclesInteractor.ScreenListener> {
  private final CirclesModule module;
  private final Provider<CirclesInteractor> interactorProvider;

  public CirclesScreenListenerFactory(
      CirclesModule module, Provider<CirclesInteractor> interactorProvider) {
    assert module != null;
    this.module = module;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public CirclesInteractor.ScreenListener get() {
    // Whichever interactor the provider returns on this call is the one the listener's callbacks
    // act through; a null result throws a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideScreenListener(interactorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CirclesInteractor.ScreenListener> create(
      CirclesModule module, Provider<CirclesInteractor> interactorProvider) {
    return new CirclesScreenListenerFactory(module, interactorProvider);
  }
}
