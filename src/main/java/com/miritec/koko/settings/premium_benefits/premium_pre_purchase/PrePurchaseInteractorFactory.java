/*
 * Supplies a PremiumPrePurchasePresenter by calling the module's getPresenter() on every get().
 * Dagger's Preconditions.checkNotNull turns a null result into a NullPointerException carrying the
 * given message, and create() is only a static way to build the factory.
 */
package com.miritec.koko.settings.premium_benefits.premium_pre_purchase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PrePurchaseInteractorFactory implements Factory<PremiumPrePurchasePresenter> {
  private final PremiumPrePurchaseModule module;

  public PrePurchaseInteractorFactory(PremiumPrePurchaseModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PremiumPrePurchasePresenter get() {
    return Preconditions.checkNotNull(
            module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PremiumPrePurchasePresenter> create(PremiumPrePurchaseModule module) {
    return new PrePurchaseInteractorFactory(module);
  }
}
