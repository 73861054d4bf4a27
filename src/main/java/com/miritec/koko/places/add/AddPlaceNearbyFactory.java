/*
 * Supplies SearchSessionHolder objects from an AddPlaceModule. The module builds a new holder on
 * every call, so each get() returns a fresh holder; a null from the module raises a
 * NullPointerException with the given message.
 */
package com.miritec.koko.places.add;

import com.miritec.koko.places.add.nearby.SearchSessionHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AddPlaceNearbyFactory implements Factory<SearchSessionHolder> {
  private final AddPlaceModule module;

  public AddPlaceNearbyFactory(AddPlaceModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SearchSessionHolder get() {
    return provideNearbyPlaces();
  }

  public SearchSessionHolder provideNearbyPlaces() {
    return Preconditions.checkNotNull(
        module.provideNearbyPlaces(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SearchSessionHolder> create(AddPlaceModule module) {
    return new AddPlaceNearbyFactory(module);
  }
}
