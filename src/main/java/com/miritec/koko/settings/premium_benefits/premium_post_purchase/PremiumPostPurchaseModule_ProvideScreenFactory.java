/*
 * Dagger factory that asks PremiumPostPurchaseModule for a screen on each get; the module builds a
 * new one every time.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PremiumPostPurchaseModule_ProvideScreenFactory
    implements Factory<PremiumPostPurchaseScreen> {
  private final PremiumPostPurchaseModule module;

  public PremiumPostPurchaseModule_ProvideScreenFactory(PremiumPostPurchaseModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PremiumPostPurchaseScreen get() {
    // With the module as shown, this check never trips, since provideScreen always returns a new
    // object.
    return Preconditions.checkNotNull(
        module.provideScreen(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PremiumPostPurchaseScreen> create(PremiumPostPurchaseModule module) {
    return new PremiumPostPurchaseModule_ProvideScreenFactory(module);
  }
}
