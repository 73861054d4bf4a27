/*
 * Fills the router and interactor fields of an OnboardingInjector from two providers; create is a
 * static shorthand for the constructor, and injectMembers takes one value from each provider per
 * call.
 */
package com.miritec.koko.logged_in.onboarding;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class OnboardingInjectorMembersInjector
    implements MembersInjector<OnboardingInjector> {
  private final Provider<OnboardingRouter> routerProvider;
  private final Provider<OnboardingInteractor> interactorProvider;

  public OnboardingInjectorMembersInjector(
      Provider<OnboardingRouter> routerProvider, Provider<OnboardingInteractor> interactorProvider) {
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<OnboardingInjector> create(
      Provider<OnboardingRouter> routerProvider,
      Provider<OnboardingInteractor> interactorProvider) {
    return new OnboardingInjectorMembersInjector(routerProvider, interactorProvider);
  }

  @Override
  public void injectMembers(OnboardingInjector instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The router is fetched before the interactor, and each call reads the providers again, so
    // injecting the same instance twice overwrites both fields.
    instance.router = routerProvider.get();
    instance.interactor = interactorProvider.get();
  }
}
