/*
 * Fills ProfileListInjectable.presenter from a provider. Each injectMembers call asks the provider
 * again, so whether instances are shared depends on the provider's scope.
 */
package com.miritec.koko.pillar_home.profile_list_section;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileListMembersInjector
    implements MembersInjector<ProfileListInjectable> {
  private final Provider<ProfileListRouter> presenterProvider;

  public ProfileListMembersInjector(
      Provider<ProfileListRouter> presenterProvider) {
    // This is checked only when the JVM has assertions enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ProfileListInjectable> create(
      Provider<ProfileListRouter> presenterProvider) {
    return new ProfileListMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ProfileListInjectable instance) {
    // A null instance is rejected before the provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
