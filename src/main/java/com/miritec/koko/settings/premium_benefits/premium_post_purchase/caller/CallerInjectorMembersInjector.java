/*
 * Fills a CallerInjector's package-private presenter field from a provider, which backs
 * CallerInjectorComponent.inject.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CallerInjectorMembersInjector implements MembersInjector<CallerInjector> {
  private final Provider<CallerScreenController> presenterProvider;

  public CallerInjectorMembersInjector(Provider<CallerScreenController> provider) {
    assert provider != null;
    this.presenterProvider = provider;
  }

  public static dagger.MembersInjector<CallerInjector> create(Provider<CallerScreenController> provider) {
    return new CallerInjectorMembersInjector(provider);
  }

  @Override
  public void injectMembers(CallerInjector callerInjector) {
    // A null target fails fast with NullPointerException before the provider is asked.
    if (callerInjector == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on every call, so whether controllers are shared depends on how it is
    // scoped.
    callerInjector.presenter = this.presenterProvider.get();
  }
}
