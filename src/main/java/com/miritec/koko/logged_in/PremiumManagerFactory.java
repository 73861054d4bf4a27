/*
 * Supplies PlaceAlertLimits from LoggedInModule.provideKokoPremiumStore, which takes no inputs.
 * Each get call goes to the module again, and a null result throws NullPointerException via
 * checkNotNull.
 */
package com.miritec.koko.logged_in;

import com.miritec.koko.premium.PlaceAlertLimits;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PremiumManagerFactory implements Factory<PlaceAlertLimits> {
  private final LoggedInModule module;

  public PremiumManagerFactory(LoggedInModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PlaceAlertLimits get() {
    return Preconditions.checkNotNull(
        module.provideKokoPremiumStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PlaceAlertLimits> create(LoggedInModule module) {
    return new PremiumManagerFactory(module);
  }
}
