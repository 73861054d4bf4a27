/*
 * Builds a CircleSettingRemoteStore by passing LoggedInModule.provideCircleSettingRemoteStore an
 * API client and an EventBus, each taken from its own Provider. The static create method and the
 * constructor give equivalent factories. Every get call goes back to the module, so this factory
 * never keeps an instance.
 */
package com.miritec.koko.logged_in;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.circle_setting_store.CircleSettingRemoteStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CircleSettingRemoteFactory implements Factory<CircleSettingRemoteStore> {
  private final LoggedInModule module;

  private final Provider<Life360Api> life360ApiProvider;

  private final Provider<EventBus> coreProvider;

  public CircleSettingRemoteFactory(
      LoggedInModule module,
      Provider<Life360Api> life360ApiProvider,
      Provider<EventBus> coreProvider) {
    assert module != null;
    this.module = module;
    assert life360ApiProvider != null;
    this.life360ApiProvider = life360ApiProvider;
    assert coreProvider != null;
    this.coreProvider = coreProvider;
  }

  /**
   * Java evaluates arguments left to right, so the API provider is asked before the EventBus
   * provider. A null from the module makes checkNotNull throw NullPointerException with this
   * message.
   */
  @Override
  public CircleSettingRemoteStore get() {
    return Preconditions.checkNotNull(
        module.provideCircleSettingRemoteStore(life360ApiProvider.get(), coreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CircleSettingRemoteStore> create(
      LoggedInModule module,
      Provider<Life360Api> life360ApiProvider,
      Provider<EventBus> coreProvider) {
    return new CircleSettingRemoteFactory(module, life360ApiProvider, coreProvider);
  }
}
