/*
 * Supplies a PlaceAlertLocalStore by passing the EventBus from its Provider to the module method
 * provideCircleLocalStore.
 */
package com.miritec.koko.logged_in;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.model_store.place_alerts.PlaceAlertLocalStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PlaceAlertsStoreFactory implements Factory<PlaceAlertLocalStore> {
  private final LoggedInModule module;

  private final Provider<EventBus> coreProvider;

  /**
   * The asserts check only when assertions are enabled. Otherwise a null argument is stored and
   * fails in get.
   */
  public PlaceAlertsStoreFactory(LoggedInModule module, Provider<EventBus> coreProvider) {
    assert module != null;
    this.module = module;
    assert coreProvider != null;
    this.coreProvider = coreProvider;
  }

  /**
   * Each call asks for an EventBus and a store again, and a null store throws
   * NullPointerException.
   */
  @Override
  public PlaceAlertLocalStore get() {
    return Preconditions.checkNotNull(
        module.provideCircleLocalStore(coreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PlaceAlertLocalStore> create(
      LoggedInModule module, Provider<EventBus> coreProvider) {
    return new PlaceAlertsStoreFactory(module, coreProvider);
  }
}
