/*
 * Dagger members injector that sets a CircleSettingsInjector's router from its provider.
 */
package com.miritec.koko.settings.circle;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CircleSettingsInjectorMembersInjector implements MembersInjector<CircleSettingsInjector> {
  private final Provider<CircleSettingsRouter> routerProvider;

  public CircleSettingsInjectorMembersInjector(Provider<CircleSettingsRouter> routerProvider) {
    // Runs only when Java assertions are enabled.
    assert routerProvider != null;
    this.routerProvider = routerProvider;
  }

  public static MembersInjector<CircleSettingsInjector> create(Provider<CircleSettingsRouter> routerProvider) {
    return new CircleSettingsInjectorMembersInjector(routerProvider);
  }

  @Override
  public void injectMembers(CircleSettingsInjector instance) {
    // A null target is rejected with a NullPointerException before the provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider for a router again.
    instance.router = routerProvider.get();
  }
}
