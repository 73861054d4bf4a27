/*
 * Dagger members injector that assigns a ChangePasswordInjector's router and then its presenter,
 * each taken from its own provider.
 */
package com.miritec.koko.settings.change_password;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChangePasswordInjectorMembersInjector implements MembersInjector<ChangePasswordInjector> {
  private final Provider<ChangePasswordRouter> routerProvider;

  private final Provider<ChangePasswordPresenter2> presenterProvider;

  public ChangePasswordInjectorMembersInjector(Provider<ChangePasswordRouter> routerProvider,
      Provider<ChangePasswordPresenter2> presenterProvider) {
    // Java assert statements only run when assertions are enabled, so in a normal run a null
    // provider is not caught here and fails later, in injectMembers.
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ChangePasswordInjector> create(
      Provider<ChangePasswordRouter> routerProvider,
      Provider<ChangePasswordPresenter2> presenterProvider) {
    return new ChangePasswordInjectorMembersInjector(routerProvider, presenterProvider);
  }

  @Override
  public void injectMembers(ChangePasswordInjector instance) {
    // A null target is rejected before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The router is fetched before the presenter, and each call asks both providers again.
    instance.router = routerProvider.get();
    instance.presenter = presenterProvider.get();
  }
}
