/*
 * Dagger factory that returns whatever presenter PremiumPostPurchaseModule currently holds.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PremiumPostPurchaseModule_ProvidePresenterFactory
    implements Factory<PremiumPostPurchasePresenter> {
  private final PremiumPostPurchaseModule module;

  public PremiumPostPurchaseModule_ProvidePresenterFactory(PremiumPostPurchaseModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PremiumPostPurchasePresenter get() {
    // Throws NullPointerException if provideInteractor has not run yet on this module instance,
    // because the stored presenter is still null.
    return Preconditions.checkNotNull(
        module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PremiumPostPurchasePresenter> create(PremiumPostPurchaseModule module) {
    return new PremiumPostPurchaseModule_ProvidePresenterFactory(module);
  }
}
