/*
 * Supplies EditPlaceController2 to dependency injection by calling
 * PlaceEditModule.createController on every get(), which builds a new controller each time.
 */
package com.miritec.koko.places.edit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EditPlaceControllerFactory implements Factory<EditPlaceController2> {
  private final PlaceEditModule factory;

  public EditPlaceControllerFactory(PlaceEditModule factory) {
    assert factory != null;
    this.factory = factory;
  }

  @Override
  public EditPlaceController2 get() {
    return provideController();
  }

  /**
   * If the module returned null, this would throw NullPointerException with the message below
   * instead of handing the null on.
   */
  public EditPlaceController2 provideController() {
    return Preconditions.checkNotNull(
      factory.createController(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EditPlaceController2> create(PlaceEditModule factory) {
    return new EditPlaceControllerFactory(factory);
  }
}
