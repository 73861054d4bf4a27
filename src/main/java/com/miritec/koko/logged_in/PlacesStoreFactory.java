/*
 * Supplies a PlaceLocalStore from the module method provideCircleListObservable, which receives
 * the EventBus taken from its Provider.
 */
package com.miritec.koko.logged_in;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.model_store.places.PlaceLocalStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PlacesStoreFactory implements Factory<PlaceLocalStore> {
  private final LoggedInModule module;

  private final Provider<EventBus> coreProvider;

  /**
   * The asserts apply only with assertions enabled. A null that passes them fails later in get.
   */
  public PlacesStoreFactory(LoggedInModule module, Provider<EventBus> coreProvider) {
    assert module != null;
    this.module = module;
    assert coreProvider != null;
    this.coreProvider = coreProvider;
  }

  /**
   * Nothing is cached: each call asks for an EventBus and a store, and a null store throws
   * NullPointerException.
   */
  @Override
  public PlaceLocalStore get() {
    return Preconditions.checkNotNull(
        module.provideCircleListObservable(coreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PlaceLocalStore> create(
      LoggedInModule module, Provider<EventBus> coreProvider) {
    return new PlacesStoreFactory(module, coreProvider);
  }
}
