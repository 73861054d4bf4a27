/*
 * Sets a CirclesInjector's router and interactor from two providers, one get per field on each
 * injectMembers call; create is a static shorthand for the constructor.
 */
package com.miritec.koko.logged_in.onboarding.circles;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CirclesInjectorMembersInjector
    implements MembersInjector<CirclesInjector> {
  private final Provider<CirclesRouter> routerProvider;
  private final Provider<CirclesInteractor> interactorProvider;

  public CirclesInjectorMembersInjector(
      Provider<CirclesRouter> routerProvider, Provider<CirclesInteractor> interactorProvider) {
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<CirclesInjector> create(
      Provider<CirclesRouter> routerProvider, Provider<CirclesInteractor> interactorProvider) {
    return new CirclesInjectorMembersInjector(routerProvider, interactorProvider);
  }

  @Override
  public void injectMembers(CirclesInjector instance) {
    // A null target is rejected with an explicit message before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Router first, then interactor; calling again overwrites both fields with whatever the
    // providers return at that time.
    instance.router = routerProvider.get();
    instance.interactor = interactorProvider.get();
  }
}
