/*
 * Sets a JoinConfirmationInjector's three fields from providers, calling get() once each, after
 * rejecting a null target.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.confirmation;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class JoinConfirmationInjector_MembersInjector
    implements MembersInjector<JoinConfirmationInjector> {
  private final Provider<JoinConfirmationRouter> routerProvider;

  private final Provider<JoinConfirmationPresenter> presenterProvider;

  private final Provider<JoinConfirmationInteractor> interactorProvider;

  public JoinConfirmationInjector_MembersInjector(
      Provider<JoinConfirmationRouter> routerProvider,
      Provider<JoinConfirmationPresenter> presenterProvider,
      Provider<JoinConfirmationInteractor> interactorProvider) {
    // These null checks take effect only when Java assertions are enabled.
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<JoinConfirmationInjector> create(
      Provider<JoinConfirmationRouter> routerProvider,
      Provider<JoinConfirmationPresenter> presenterProvider,
      Provider<JoinConfirmationInteractor> interactorProvider) {
    return new JoinConfirmationInjector_MembersInjector(
        routerProvider, presenterProvider, interactorProvider);
  }

  @Override
  public void injectMembers(JoinConfirmationInjector instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Order matters here. JoinConfirmationModule assigns its interactor field only inside
    // provideRouter, so fetching the router first makes the later getInteractor return that
    // interactor. If the interactor were fetched first on a fresh module, the factory's null check
    // would throw NullPointerException.
    instance.router = routerProvider.get();
    instance.presenter = presenterProvider.get();
    instance.interactor = interactorProvider.get();
  }
}
