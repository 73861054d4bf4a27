/*
 * Supplies a MapOptionsPresenter by delegating to MapOptionsModule.providePresenter on every get
 * call, so each call yields a new presenter. A null result is rejected by
 * Preconditions.checkNotNull with the given message.
 */
package com.miritec.koko.map_options;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MapOptionsModule_ProvidePresenterFactory
    implements Factory<MapOptionsPresenter> {
  private final MapOptionsModule module;

  public MapOptionsModule_ProvidePresenterFactory(MapOptionsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public MapOptionsPresenter get() {
    return Preconditions.checkNotNull(
        module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MapOptionsPresenter> create(MapOptionsModule module) {
    return new MapOptionsModule_ProvidePresenterFactory(module);
  }
}
