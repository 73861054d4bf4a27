/*
 * Fills a JoinInjector's package-private router and interactor fields from two providers, calling
 * get() once per field on each injection.
 */
package com.miritec.koko.logged_in.onboarding.circles.join;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class JoinInjector_MembersInjector implements MembersInjector<JoinInjector> {
  private final Provider<JoinRouter> routerProvider;

  private final Provider<JoinInteractor> interactorProvider;

  public JoinInjector_MembersInjector(
      Provider<JoinRouter> routerProvider, Provider<JoinInteractor> interactorProvider) {
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<JoinInjector> create(
      Provider<JoinRouter> routerProvider, Provider<JoinInteractor> interactorProvider) {
    return new JoinInjector_MembersInjector(routerProvider, interactorProvider);
  }

  @Override
  public void injectMembers(JoinInjector instance) {
    // A null target is rejected with NullPointerException before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The router is fetched before the interactor. Both are fragment-scoped in JoinModule, so
    // within one component this router is the same object the interactor was built with.
    instance.router = routerProvider.get();
    instance.interactor = interactorProvider.get();
  }
}
