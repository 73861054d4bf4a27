/*
 * Fills a HomeComponent's package-visible router and interactor fields from two providers, setting
 * the router before the interactor.
 */
package com.miritec.koko.settings.home;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeComponent_MembersInjector implements MembersInjector<HomeComponent> {
  private final Provider<HomeRouter> routerProvider;

  private final Provider<HomeInteractor> interactorProvider;

  public HomeComponent_MembersInjector(
      Provider<HomeRouter> routerProvider, Provider<HomeInteractor> interactorProvider) {
    // These asserts only run when the JVM has assertions enabled; otherwise a null provider
    // surfaces later as a NullPointerException inside injectMembers.
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<HomeComponent> create(
      Provider<HomeRouter> routerProvider, Provider<HomeInteractor> interactorProvider) {
    return new HomeComponent_MembersInjector(routerProvider, interactorProvider);
  }

  @Override
  public void injectMembers(HomeComponent instance) {
    // A null target is rejected up front with an explicit message rather than failing on the first
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.router = routerProvider.get();
    instance.interactor = interactorProvider.get();
  }
}
