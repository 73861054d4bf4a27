/*
 * Adapts LoggedOutModule.provideScreenListener to a Dagger Factory. Each get call asks the
 * provider for a LoggedOutInteractor and returns a new ScreenListener bound to that interactor,
 * null-checked.
 */
package com.miritec.koko.logged_out;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LoggedOutModule_ProvideScreenListenerFactory implements Factory<LoggedOutInteractor.ScreenListener> {
  private final LoggedOutModule module;

  private final Provider<LoggedOutInteractor> interactorProvider;

  public LoggedOutModule_ProvideScreenListenerFactory(
      LoggedOutModule module, Provider<LoggedOutInteractor> interactorProvider) {
    assert module != null;
    this.module = module;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public LoggedOutInteractor.ScreenListener get() {
    // The listener acts on whichever interactor the provider returns. If that provider builds a
    // new interactor, the listener will not be bound to an existing one.
    return Preconditions.checkNotNull(
        module.provideScreenListener(interactorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LoggedOutInteractor.ScreenListener> create(
      LoggedOutModule module, Provider<LoggedOutInteractor> interactorProvider) {
    return new LoggedOutModule_ProvideScreenListenerFactory(module, interactorProvider);
  }
}
