/*
 * Fills the three package-visible fields of SignUpNameComponent from Dagger providers. The
 * constructor checks the providers with assertions, so a null provider is caught there only when
 * assertions are enabled. injectMembers pulls one value from each provider per call.
 */
package com.miritec.koko.logged_out.sign_up.name;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class SignUpNameComponent_MembersInjector implements MembersInjector<SignUpNameComponent> {
  private final Provider<SignUpNameRouter> routerProvider;

  private final Provider<SignUpNamePresenter> presenterProvider;

  private final Provider<SignUpNameInteractor> interactorProvider;

  public SignUpNameComponent_MembersInjector(
      Provider<SignUpNameRouter> routerProvider,
      Provider<SignUpNamePresenter> presenterProvider,
      Provider<SignUpNameInteractor> interactorProvider) {
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<SignUpNameComponent> create(
      Provider<SignUpNameRouter> routerProvider,
      Provider<SignUpNamePresenter> presenterProvider,
      Provider<SignUpNameInteractor> interactorProvider) {
    return new SignUpNameComponent_MembersInjector(
        routerProvider, presenterProvider, interactorProvider);
  }

  @Override
  public void injectMembers(SignUpNameComponent instance) {
    // A null target is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Router comes first for a reason. With this package's factories, building the router is what
    // creates the interactor and stores it in SignUpNameModule. The interactor factory then
    // returns that stored instance, and its not-null check would throw if the router had not been
    // built yet.
    instance.router = routerProvider.get();
    instance.presenter = presenterProvider.get();
    instance.interactor = interactorProvider.get();
  }
}
