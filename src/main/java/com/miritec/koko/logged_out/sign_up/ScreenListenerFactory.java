/*
 * Dagger factory that yields a SignUpInteractor.ScreenListener. Each get call asks the interactor
 * provider for an interactor and hands it to SignUpModule.provideScreenListener, so the listener
 * is bound to whatever interactor that provider returns.
 */
package com.miritec.koko.logged_out.sign_up;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ScreenListenerFactory implements Factory<SignUpInteractor.ScreenListener> {
  private final SignUpModule module;

  private final Provider<SignUpInteractor> interactorProvider;

  public ScreenListenerFactory(
      SignUpModule module, Provider<SignUpInteractor> interactorProvider) {
    // These assert checks run only when the JVM has assertions enabled.
    assert module != null;
    this.module = module;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public SignUpInteractor.ScreenListener get() {
    return Preconditions.checkNotNull(
        module.provideScreenListener(interactorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SignUpInteractor.ScreenListener> create(
      SignUpModule module, Provider<SignUpInteractor> interactorProvider) {
    return new ScreenListenerFactory(module, interactorProvider);
  }
}
