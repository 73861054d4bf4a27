/*
 * Fills a BenefitsCardInjector's router field from a router provider each time injectMembers is
 * called.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BenefitsCardInjector_MembersInjector implements MembersInjector<BenefitsCardInjector> {
  private final Provider<BenefitsCardRouter> routerProvider;

  public BenefitsCardInjector_MembersInjector(Provider<BenefitsCardRouter> routerProvider) {
    // Asserts run only when Java assertions are enabled; otherwise a null provider is stored and
    // fails later on get.
    assert routerProvider != null;
    this.routerProvider = routerProvider;
  }

  public static MembersInjector<BenefitsCardInjector> create(Provider<BenefitsCardRouter> routerProvider) {  return new BenefitsCardInjector_MembersInjector(routerProvider);}

  @Override
  public void injectMembers(BenefitsCardInjector instance) {
    // A null instance is rejected up front rather than failing on the field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.router = routerProvider.get();
  }
}
