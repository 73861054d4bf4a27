/*
 * Supplies the PrePurchasePresenter by calling the module's createMvpPresenter() on each get(). A
 * null from the module becomes a NullPointerException with the given message. The assert on the
 * module runs only when Java assertions are enabled.
 */
package com.miritec.koko.settings.premium_benefits.premium_pre_purchase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PrePurchasePresenterFactory implements Factory<PrePurchasePresenter> {
  private final PremiumPrePurchaseModule module;

  public PrePurchasePresenterFactory(PremiumPrePurchaseModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PrePurchasePresenter get() {
    return Preconditions.checkNotNull(
            module.createMvpPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PrePurchasePresenter> create(PremiumPrePurchaseModule module) {
    return new PrePurchasePresenterFactory(module);
  }
}
