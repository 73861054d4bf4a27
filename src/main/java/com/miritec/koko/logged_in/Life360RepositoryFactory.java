/*
 * Supplies a ReverseGeocodeRemoteStore by passing the API client from its Provider to
 * LoggedInModule.provideReverseGeocodeConfig.
 */
package com.miritec.koko.logged_in;

import com.miritec.geocode.ReverseGeocodeRemoteStore;
import com.miritec.model_store.base.remotestore.Life360Api;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class Life360RepositoryFactory implements Factory<ReverseGeocodeRemoteStore> {
  private final LoggedInModule module;

  private final Provider<Life360Api> life360ApiProvider;

  public Life360RepositoryFactory(
      LoggedInModule module, Provider<Life360Api> life360ApiProvider) {
    assert module != null;
    this.module = module;
    assert life360ApiProvider != null;
    this.life360ApiProvider = life360ApiProvider;
  }

  /**
   * Every call asks the provider for an API client and the module for a store, so this factory
   * holds no instance of its own. A null store throws NullPointerException from checkNotNull.
   */
  @Override
  public ReverseGeocodeRemoteStore get() {
    return Preconditions.checkNotNull(
        module.provideReverseGeocodeConfig(life360ApiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ReverseGeocodeRemoteStore> create(
      LoggedInModule module, Provider<Life360Api> life360ApiProvider) {
    return new Life360RepositoryFactory(module, life360ApiProvider);
  }
}
