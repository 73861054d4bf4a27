/*
 * Dagger factory that supplies the place-detail interactor. Both get and provideController call
 * the module's provideController, and a null result throws with the given message instead of being
 * injected. create is the static entry point.
 */
package com.miritec.koko.pillar_child.profile_detail.place_detail;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlaceDetailModule_ProvideControllerFactory implements Factory<PlaceDetailInteractor> {

  private final PlaceDetailModule module;

  public PlaceDetailModule_ProvideControllerFactory(PlaceDetailModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PlaceDetailInteractor get() {
    return provideController();
  }

  public PlaceDetailInteractor provideController() {  
    return Preconditions.checkNotNull(
        module.provideController(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PlaceDetailInteractor> create(PlaceDetailModule module) {  
    return new PlaceDetailModule_ProvideControllerFactory(module);
  }
}
