/*
 * Fills a SignInPasswordBuilder's package-private router, presenter and interactor fields from
 * three Dagger providers, for use by the injector's inject call. The providers are taken once at
 * construction, and injectMembers calls get on each of them on every call, in a fixed order.
 */
package com.miritec.koko.logged_out.sign_in.password;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SignInPasswordBuilder_MembersInjector
    implements MembersInjector<SignInPasswordBuilder> {
  private final Provider<SignInPasswordRouter> routerProvider;

  private final Provider<SignInPasswordPresenter> presenterProvider;

  private final Provider<SignInPasswordInteractor> interactorProvider;

  public SignInPasswordBuilder_MembersInjector(
      Provider<SignInPasswordRouter> routerProvider,
      Provider<SignInPasswordPresenter> presenterProvider,
      Provider<SignInPasswordInteractor> interactorProvider) {
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<SignInPasswordBuilder> create(
      Provider<SignInPasswordRouter> routerProvider,
      Provider<SignInPasswordPresenter> presenterProvider,
      Provider<SignInPasswordInteractor> interactorProvider) {
      return new SignInPasswordBuilder_MembersInjector(routerProvider, presenterProvider, interactorProvider);
  }

  @Override
  public void injectMembers(SignInPasswordBuilder instance) {
    // A null target fails at once with NullPointerException, before any field is assigned.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The router is fetched before the interactor because SignInPasswordModule only creates its
    // interactor inside provideRouter, and the interactor factory rejects null.
    instance.router = routerProvider.get();
    instance.presenter = presenterProvider.get();
    instance.interactor = interactorProvider.get();
  }
}
