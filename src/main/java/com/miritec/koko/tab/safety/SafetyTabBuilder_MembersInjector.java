/*
 * Dagger MembersInjector that fills a SafetyTabBuilder's component and interactor fields from two
 * providers.
 */
package com.miritec.koko.tab.safety;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SafetyTabBuilder_MembersInjector implements MembersInjector<SafetyTabBuilder> {
  private final Provider<SafetyTabRouter> componentProvider;

  private final Provider<SafetyTabPresenter> interactorProvider;

  /**
   * Null providers are caught here only when Java assertions are enabled.
   */
  public SafetyTabBuilder_MembersInjector(
      Provider<SafetyTabRouter> componentProvider, Provider<SafetyTabPresenter> interactorProvider) {
    assert componentProvider != null;
    this.componentProvider = componentProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<SafetyTabBuilder> create(
      Provider<SafetyTabRouter> componentProvider, Provider<SafetyTabPresenter> interactorProvider) {
    return new SafetyTabBuilder_MembersInjector(componentProvider, interactorProvider);
  }

  /**
   * Throws NullPointerException at once on a null target. Otherwise it calls each provider once
   * per injection, first the router provider, then the presenter provider.
   */
  @Override
  public void injectMembers(SafetyTabBuilder instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.component = componentProvider.get();
    instance.interactor = interactorProvider.get();
  }
}
