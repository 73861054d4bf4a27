/*
 * Fills a BenefitsInjector's package-private presenter field from a provider, which is the step
 * BenefitsInjectorComponent.inject relies on.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BenefitsInjectorMembersInjector implements MembersInjector<BenefitsInjector> {
  private final Provider<BenefitsController> presenterProvider;

  public BenefitsInjectorMembersInjector(Provider<BenefitsController> provider) {
    assert provider != null;
    this.presenterProvider = provider;
  }

  public static dagger.MembersInjector<BenefitsInjector> create(Provider<BenefitsController> provider) {
    return new BenefitsInjectorMembersInjector(provider);
  }

  @Override
  public void injectMembers(BenefitsInjector benefitsInjector) {
    // A null target fails fast with an explicit NullPointerException before the provider is
    // touched.
    if (benefitsInjector == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on every call, so whether injectors share one controller depends
    // on how the provider is scoped.
    benefitsInjector.presenter = this.presenterProvider.get();
  }
}
