/*
 * Supplies a PlacesRemoteStore from LoggedInModule.providePlacesRemoteStore, giving it an API
 * client and an EventBus from their Providers. Its result type is the remote input that
 * PlacesServiceFactory takes.
 */
package com.miritec.koko.logged_in;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.places.PlacesRemoteStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PlacesRemoteFactory implements Factory<PlacesRemoteStore> {
  private final LoggedInModule module;

  private final Provider<Life360Api> life360ApiProvider;

  private final Provider<EventBus> coreProvider;

  public PlacesRemoteFactory(
      LoggedInModule module,
      Provider<Life360Api> life360ApiProvider,
      Provider<EventBus> coreProvider) {
    // The asserts take effect only with assertions enabled. Otherwise a null is stored and
    // surfaces in get.
    assert module != null;
    this.module = module;
    assert life360ApiProvider != null;
    this.life360ApiProvider = life360ApiProvider;
    assert coreProvider != null;
    this.coreProvider = coreProvider;
  }

  /**
   * The API client is requested before the EventBus, and a null store fails checkNotNull with a
   * NullPointerException.
   */
  @Override
  public PlacesRemoteStore get() {
    return Preconditions.checkNotNull(
        module.providePlacesRemoteStore(life360ApiProvider.get(), coreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PlacesRemoteStore> create(
      LoggedInModule module,
      Provider<Life360Api> life360ApiProvider,
      Provider<EventBus> coreProvider) {
    return new PlacesRemoteFactory(module, life360ApiProvider, coreProvider);
  }
}
