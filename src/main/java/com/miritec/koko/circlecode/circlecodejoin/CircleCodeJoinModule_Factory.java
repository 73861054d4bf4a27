/*
 * Fills a CircleCodeJoinModule's package-visible navigator and presenter fields from two
 * providers, calling get() on each provider once per injectMembers call.
 */
package com.miritec.koko.circlecode.circlecodejoin;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CircleCodeJoinModule_Factory implements MembersInjector<CircleCodeJoinModule> {
  private final Provider<CircleCodeJoinNavigator> navigatorProvider;

  private final Provider<CircleCodeJoinPresenter2> presenterProvider;

  public CircleCodeJoinModule_Factory(
      Provider<CircleCodeJoinNavigator> navigatorProvider, Provider<CircleCodeJoinPresenter2> presenterProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider
    // surfaces later, inside injectMembers.
    assert navigatorProvider != null;
    this.navigatorProvider = navigatorProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CircleCodeJoinModule> create(
      Provider<CircleCodeJoinNavigator> navigatorProvider, Provider<CircleCodeJoinPresenter2> presenterProvider) {
    return new CircleCodeJoinModule_Factory(navigatorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(CircleCodeJoinModule instance) {
    // A null target is rejected up front with a NullPointerException instead of failing at the
    // first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenterFactory = navigatorProvider.get();
    instance.presenter = presenterProvider.get();
  }
}
