/*
 * Fills the three package-visible fields of an IntroInjector from providers, in the order
 * interactor, presenter, navigator. If the navigator provider reads the module's navigator field,
 * that field is non-null only after the interactor provider has run, so this order has to be kept.
 */
package com.miritec.koko.logged_in.onboarding.circles.intro;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class IntroInjector_MembersInjector implements MembersInjector<IntroInjector> {
  private final Provider<IntroInteractor> interactorProvider;

  private final Provider<IntroPresenter> presenterProvider;

  private final Provider<IntroNavigator> navigatorProvider;

  public IntroInjector_MembersInjector(
      Provider<IntroInteractor> interactorProvider,
      Provider<IntroPresenter> presenterProvider,
      Provider<IntroNavigator> navigatorProvider) {
    // Asserts run only when assertions are enabled. Otherwise a null provider is stored and fails
    // later, when get is called in injectMembers.
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert navigatorProvider != null;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<IntroInjector> create(
      Provider<IntroInteractor> interactorProvider,
      Provider<IntroPresenter> presenterProvider,
      Provider<IntroNavigator> navigatorProvider) {
    return new IntroInjector_MembersInjector(interactorProvider, presenterProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(IntroInjector instance) {
    // A null instance is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.interactor = interactorProvider.get();
    instance.presenter = presenterProvider.get();
    instance.navigator = navigatorProvider.get();
  }

}
