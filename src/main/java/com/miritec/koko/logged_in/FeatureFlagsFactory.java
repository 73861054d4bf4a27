/*
 * Supplies a ReverseGeocodeLocalStore by calling LoggedInModule.provideReverseGeocodeLocalStore
 * with no inputs. Each get call asks the module again, and a null result is rejected by
 * Preconditions.checkNotNull with a NullPointerException.
 */
package com.miritec.koko.logged_in;

import com.miritec.geocode.ReverseGeocodeLocalStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FeatureFlagsFactory implements Factory<ReverseGeocodeLocalStore> {
  private final LoggedInModule module;

  public FeatureFlagsFactory(LoggedInModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ReverseGeocodeLocalStore get() {
    return Preconditions.checkNotNull(
        module.provideReverseGeocodeLocalStore(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ReverseGeocodeLocalStore> create(LoggedInModule module) {
    return new FeatureFlagsFactory(module);
  }
}
