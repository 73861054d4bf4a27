/*
 * Dagger factory that returns the presenter last stored in LocationSharingModule instead of
 * building one; get throws NullPointerException if createInteractor has not yet run on that
 * module.
 */
package com.miritec.koko.settings.location_sharing;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LocationSharingPresenterFactory implements Factory<LocationSharingPresenter> {
  private final LocationSharingModule module;

  public LocationSharingPresenterFactory(LocationSharingModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LocationSharingPresenter get() {
    return Preconditions.checkNotNull(
        module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocationSharingPresenter> create(LocationSharingModule module) {
    return new LocationSharingPresenterFactory(module);
  }
}
