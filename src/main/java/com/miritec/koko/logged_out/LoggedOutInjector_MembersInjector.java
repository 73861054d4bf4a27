/*
 * Fills a LoggedOutInjector's router and interactor fields from two Dagger providers captured at
 * construction. Each injectMembers call asks both providers again, setting the router first and
 * then the interactor.
 */
package com.miritec.koko.logged_out;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LoggedOutInjector_MembersInjector implements MembersInjector<LoggedOutInjector> {
  private final Provider<LoggedOutRouter> routerProvider;

  private final Provider<LoggedOutInteractor> interactorProvider;

  public LoggedOutInjector_MembersInjector(
      Provider<LoggedOutRouter> routerProvider, Provider<LoggedOutInteractor> interactorProvider) {
    // Checked only when Java assertions are enabled.
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<LoggedOutInjector> create(
      Provider<LoggedOutRouter> routerProvider, Provider<LoggedOutInteractor> interactorProvider) {
    return new LoggedOutInjector_MembersInjector(routerProvider, interactorProvider);
  }

  @Override
  public void injectMembers(LoggedOutInjector instance) {
    // A null target is rejected before either provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The order matters if both providers share a router instance: the interactor's constructor
    // registers itself with the router it receives.
    instance.router = routerProvider.get();
    instance.interactor = interactorProvider.get();
  }
}
