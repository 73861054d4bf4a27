/*
 * Hands out presenters by calling the module's providePresenter on every get(), so each call
 * returns a new presenter. A null result raises NullPointerException with the given message.
 */
package com.miritec.koko.places.add.locate_on_map;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LocateOnMapModule_ProvidePresenterFactory implements Factory<LocateOnMapPresenter<LocateOnMapUi>> {
  private final LocateOnMapModule module;

  public LocateOnMapModule_ProvidePresenterFactory(LocateOnMapModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LocateOnMapPresenter<LocateOnMapUi> get() {
    return Preconditions.checkNotNull(
        module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocateOnMapPresenter<LocateOnMapUi>> create(LocateOnMapModule module) {
    return new LocateOnMapModule_ProvidePresenterFactory(module);
  }
}
