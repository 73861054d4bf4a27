/*
 * Fills SafetyDashboardBuilder's package-private fields from three providers. Each injectMembers
 * call asks every provider for a value and overwrites the fields, so injecting the same builder
 * twice replaces all three.
 */
package com.miritec.koko.safety_dashboard;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SafetyDashboardBuilder_MembersInjector
    implements MembersInjector<SafetyDashboardBuilder> {
  private final Provider<SafetyDashboardRouter> interactorProvider;

  private final Provider<SafetyDashboardPresenter2<SafetyDashboardView2>> presenterProvider;

  private final Provider<SafetyDashboardPresenter> routerProvider;

  public SafetyDashboardBuilder_MembersInjector(
      Provider<SafetyDashboardRouter> interactorProvider,
      Provider<SafetyDashboardPresenter2<SafetyDashboardView2>> presenterProvider,
      Provider<SafetyDashboardPresenter> routerProvider) {
    // These checks run only with assertions enabled; otherwise a null provider fails on the first
    // injectMembers call.
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert routerProvider != null;
    this.routerProvider = routerProvider;
  }

  public static MembersInjector<SafetyDashboardBuilder> create(
      Provider<SafetyDashboardRouter> interactorProvider,
      Provider<SafetyDashboardPresenter2<SafetyDashboardView2>> presenterProvider,
      Provider<SafetyDashboardPresenter> routerProvider) {
    return new SafetyDashboardBuilder_MembersInjector(
        interactorProvider, presenterProvider, routerProvider);
  }

  @Override
  public void injectMembers(SafetyDashboardBuilder instance) {
    // Fails before any provider is called, so a null builder triggers no provider side effects.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are assigned in this order, so if a later provider throws, the earlier fields are
    // already set.
    instance.interactor = interactorProvider.get();
    instance.presenter = presenterProvider.get();
    instance.router = routerProvider.get();
  }
}
