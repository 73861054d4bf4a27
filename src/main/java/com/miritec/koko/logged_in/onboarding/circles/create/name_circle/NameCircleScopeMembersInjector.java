/*
 * Fills a NameCircleScope's router, presenter and interactor from three providers, in a fixed
 * order.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.name_circle;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NameCircleScopeMembersInjector implements MembersInjector<NameCircleScope> {
  private final Provider<NameCircleRouter> routerProvider;

  private final Provider<NameCirclePresenter> presenterProvider;

  private final Provider<NameCircleInteractor> interactorProvider;

  public NameCircleScopeMembersInjector(
      Provider<NameCircleRouter> routerProvider,
      Provider<NameCirclePresenter> presenterProvider,
      Provider<NameCircleInteractor> interactorProvider) {
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<NameCircleScope> create(
      Provider<NameCircleRouter> routerProvider,
      Provider<NameCirclePresenter> presenterProvider,
      Provider<NameCircleInteractor> interactorProvider) {
    return new NameCircleScopeMembersInjector(routerProvider, presenterProvider, interactorProvider);
  }

  @Override
  public void injectMembers(NameCircleScope instance) {
    // A null target is rejected with this message before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The router is fetched first. When NameCircleInteractor_Factory is the interactor provider,
    // the interactor exists only after NameCircleModule.provideRouter has run, so reordering these
    // lines would make the interactor lookup throw.
    instance.router = routerProvider.get();
    instance.presenter = presenterProvider.get();
    instance.interactor = interactorProvider.get();
  }
}
