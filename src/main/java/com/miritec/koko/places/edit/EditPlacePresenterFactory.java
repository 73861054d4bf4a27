/*
 * Supplies EditPlacePresenter to dependency injection by returning the presenter that
 * PlaceEditModule stored during createModel, so the model must be created before get() is called.
 */
package com.miritec.koko.places.edit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EditPlacePresenterFactory implements Factory<EditPlacePresenter> {
  private final PlaceEditModule factory;

  public EditPlacePresenterFactory(PlaceEditModule factory) {
    assert factory != null;
    this.factory = factory;
  }

  @Override
  public EditPlacePresenter get() {
    return providePresenter();
  }

  public EditPlacePresenter providePresenter() {
    // Before createModel has run, the module's presenter is null and this check throws
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
      factory.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EditPlacePresenter> create(PlaceEditModule factory) {
    return new EditPlacePresenterFactory(factory);
  }
  
}
