/*
 * Dagger members injector that sets a UserStoryInjector's router field from a provider.
 */
package com.miritec.koko.safety.crash_detection.user_story;

import dagger.MembersInjector;

public final class UserStoryInjectorMembersInjector implements MembersInjector<UserStoryInjector> {
  private final javax.inject.Provider<UserStoryRouter> routerProvider;

  public UserStoryInjectorMembersInjector(
      javax.inject.Provider<UserStoryRouter> routerProvider) {
    // The assert only runs when assertions are enabled; otherwise a null provider is stored and
    // fails on first injection.
    assert routerProvider != null;
    this.routerProvider = routerProvider;
  }

  public static MembersInjector<UserStoryInjector> create(
      javax.inject.Provider<UserStoryRouter> routerProvider) {
    return new UserStoryInjectorMembersInjector(routerProvider);
  }

  @Override
  public void injectMembers(UserStoryInjector instance) {
    // A null target fails here with a clear message rather than later.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is queried on every injection, so whether routers are shared depends on that
    // provider.
    instance.router = routerProvider.get();
  }
}
