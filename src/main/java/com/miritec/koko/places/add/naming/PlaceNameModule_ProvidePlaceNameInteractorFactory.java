/*
 * Supplies the interactor by reading it from the module rather than building one, so
 * PlaceNameModule.createPresenter must run first or checkNotNull throws a NullPointerException
 * with the message below.
 */
package com.miritec.koko.places.add.naming;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlaceNameModule_ProvidePlaceNameInteractorFactory implements Factory<PlaceNameInteractor> {
  @SuppressWarnings("NullableProblems")
  private final PlaceNameModule module;

  public PlaceNameModule_ProvidePlaceNameInteractorFactory(PlaceNameModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public PlaceNameInteractor get() {  
    return provideInteractor();
  }

  /**
   * Returns whatever interactor the module built last, so repeated calls give the same instance
   * until createPresenter runs again.
   */
  public PlaceNameInteractor provideInteractor() {  
    return Preconditions.checkNotNull(
        module.getInteractor(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PlaceNameInteractor> create(PlaceNameModule module) {  
    return new PlaceNameModule_ProvidePlaceNameInteractorFactory(module);
  }
}
