/*
 * Factory that calls the module's provideController on every get(), so each call yields a new
 * PlacesTabController, and that rejects a null result through checkNotNull.
 */
package com.miritec.koko.tab.places;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlacesTabModule_ProvideControllerFactory
    implements Factory<PlacesTabController> {
  private final PlacesTabModule module;

  public PlacesTabModule_ProvideControllerFactory(PlacesTabModule module) {
    // The assert runs only with JVM assertions enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public PlacesTabController get() {
    return provideController();
  }

  public PlacesTabController provideController() {
    return Preconditions.checkNotNull(
        module.provideController(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PlacesTabController> create(PlacesTabModule module) {
    return new PlacesTabModule_ProvideControllerFactory(module);
  }
}
