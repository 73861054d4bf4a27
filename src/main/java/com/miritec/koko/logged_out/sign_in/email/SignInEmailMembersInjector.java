/*
 * Injects a builder's three fields from providers given when the injector is created.
 */
package com.miritec.koko.logged_out.sign_in.email;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class SignInEmailMembersInjector implements MembersInjector<SignInEmailBuilder> {
  private final Provider<SignInEmailRouter> routerProvider;

  private final Provider<SignInEmailPresenter> presenterProvider;

  private final Provider<SignInEmailInteractor> interactorProvider;

  public SignInEmailMembersInjector(
      Provider<SignInEmailRouter> routerProvider,
      Provider<SignInEmailPresenter> presenterProvider,
      Provider<SignInEmailInteractor> interactorProvider) {
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<SignInEmailBuilder> create(
      Provider<SignInEmailRouter> routerProvider,
      Provider<SignInEmailPresenter> presenterProvider,
      Provider<SignInEmailInteractor> interactorProvider) {
    return new SignInEmailMembersInjector(routerProvider, presenterProvider, interactorProvider);
  }

  @Override
  public void injectMembers(SignInEmailBuilder instance) {
    // A null builder fails here, before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Order matters: when the router provider is the router factory, getting the router runs the
    // module's provideRouter. That call creates the interactor that the interactor provider
    // returns two lines later. Fetching the interactor first would find none and throw.
    instance.router = routerProvider.get();
    instance.presenter = presenterProvider.get();
    instance.interactor = interactorProvider.get();
  }

}
