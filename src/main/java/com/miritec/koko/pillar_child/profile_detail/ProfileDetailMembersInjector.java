/*
 * Fills the router and presenter fields of a ProfileDetailInjector from two providers, resolving
 * them at injection time rather than at construction.
 */
package com.miritec.koko.pillar_child.profile_detail;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ProfileDetailMembersInjector implements MembersInjector<ProfileDetailInjector> {
  private final Provider<ProfileDetailRouter> routerProvider;

  private final Provider<ProfileDetailPresenter> presenterProvider;

  public ProfileDetailMembersInjector(
      Provider<ProfileDetailRouter> routerProvider,
      Provider<ProfileDetailPresenter> presenterProvider) {
    // Asserts run only when the JVM enables them, so null providers otherwise pass unchecked.
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ProfileDetailInjector> create(
      Provider<ProfileDetailRouter> routerProvider,
      Provider<ProfileDetailPresenter> presenterProvider) {
    return new ProfileDetailMembersInjector(routerProvider, presenterProvider);
  }

  @Override
  public void injectMembers(ProfileDetailInjector instance) {
    // A null target fails fast with a NullPointerException before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The router is resolved before the presenter, and each injection takes whatever the providers
    // return at that moment.
    instance.router = routerProvider.get();
    instance.presenter = presenterProvider.get();
  }
}
