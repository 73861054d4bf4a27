/*
 * Supplies a PlaceAlertRemoteStore by giving LoggedInModule.providePlaceAlertRemoteStore an API
 * client and an EventBus, each taken from its own Provider. Its result type is one of the two
 * inputs that PlaceAlertsServiceFactory combines.
 */
package com.miritec.koko.logged_in;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.place_alerts.PlaceAlertRemoteStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PlaceAlertsRemoteFactory implements Factory<PlaceAlertRemoteStore> {
  private final LoggedInModule module;

  private final Provider<Life360Api> life360ApiProvider;

  private final Provider<EventBus> coreProvider;

  public PlaceAlertsRemoteFactory(
      LoggedInModule module,
      Provider<Life360Api> life360ApiProvider,
      Provider<EventBus> coreProvider) {
    // The asserts take effect only with assertions enabled. A null that passes them fails later as
    // a NullPointerException in get.
    assert module != null;
    this.module = module;
    assert life360ApiProvider != null;
    this.life360ApiProvider = life360ApiProvider;
    assert coreProvider != null;
    this.coreProvider = coreProvider;
  }

  /**
   * The API client is requested before the EventBus, and a null store throws NullPointerException.
   */
  @Override
  public PlaceAlertRemoteStore get() {
    return Preconditions.checkNotNull(
        module.providePlaceAlertRemoteStore(life360ApiProvider.get(), coreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PlaceAlertRemoteStore> create(
      LoggedInModule module,
      Provider<Life360Api> life360ApiProvider,
      Provider<EventBus> coreProvider) {
    return new PlaceAlertsRemoteFactory(module, life360ApiProvider, coreProvider);
  }
}
