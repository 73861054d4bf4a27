/*
 * Dagger factory whose get calls the module's createRouter, which builds a new
 * LocationSharingRouter on each call; a null result would fail the Preconditions check.
 */
package com.miritec.koko.settings.location_sharing;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LocationSharingRouterFactory implements Factory<LocationSharingRouter> {
  private final LocationSharingModule module;

  public LocationSharingRouterFactory(LocationSharingModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LocationSharingRouter get() {
    return Preconditions.checkNotNull(
        module.createRouter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocationSharingRouter> create(LocationSharingModule module) {
    return new LocationSharingRouterFactory(module);
  }
}
