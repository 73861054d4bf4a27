/*
 * Returns the presenter the module stored during its last provideInteractor call instead of
 * building one. Before that call, checkNotNull throws a NullPointerException.
 */
package com.miritec.koko.places.add;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AddPlacePresenterFactory implements Factory<AddPlacePresenter> {
  private final AddPlaceModule module;

  public AddPlacePresenterFactory(AddPlaceModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public AddPlacePresenter get() {
    return providePresenter();
  }

  public AddPlacePresenter providePresenter() {
    return Preconditions.checkNotNull(
        module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AddPlacePresenter> create(AddPlaceModule module) {
    return new AddPlacePresenterFactory(module);
  }
}
