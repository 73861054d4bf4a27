/*
 * Supplies a router by calling PlaceNameModule.createRouter, so every get call makes a new
 * PlaceNameRouter and replaces the module's router field; checkNotNull rejects a null result.
 */
package com.miritec.koko.places.add.naming;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlaceNameModule_ProvidePlaceNameRouterFactory implements Factory<PlaceNameRouter> {
  @SuppressWarnings("NullableProblems")
  private final PlaceNameModule module;

  public PlaceNameModule_ProvidePlaceNameRouterFactory(PlaceNameModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public PlaceNameRouter get() {  
    return provideRouter();
  }

  /**
   * Not cached here, so two calls give two distinct routers.
   */
  public PlaceNameRouter provideRouter() {  
    return Preconditions.checkNotNull(
        module.createRouter(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PlaceNameRouter> create(PlaceNameModule module) {  
    return new PlaceNameModule_ProvidePlaceNameRouterFactory(module);
  }
}
