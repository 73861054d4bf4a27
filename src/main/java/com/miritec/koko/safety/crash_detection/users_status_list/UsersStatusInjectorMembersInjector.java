/*
 * Dagger members injector that sets a UsersStatusInjector's router field from a provider. It
 * asserts that the provider is non-null only when assertions are enabled.
 */
package com.miritec.koko.safety.crash_detection.users_status_list;

import dagger.MembersInjector;

public final class UsersStatusInjectorMembersInjector implements MembersInjector<UsersStatusInjector> {
  private final javax.inject.Provider<UsersStatusListRouter> routerProvider;

  public UsersStatusInjectorMembersInjector(
      javax.inject.Provider<UsersStatusListRouter> routerProvider) {
    assert routerProvider != null;
    this.routerProvider = routerProvider;
  }

  public static MembersInjector<UsersStatusInjector> create(
      javax.inject.Provider<UsersStatusListRouter> routerProvider) {
    return new UsersStatusInjectorMembersInjector(routerProvider);
  }

  @Override
  public void injectMembers(UsersStatusInjector instance) {
    // A null target is rejected with a NullPointerException before any provider call.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is queried on every injection, so sharing depends on that provider.
    instance.router = routerProvider.get();
  }
}
