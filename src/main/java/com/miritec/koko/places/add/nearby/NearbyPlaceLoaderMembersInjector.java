package com.miritec.koko.places.add.nearby;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector that sets a NearbyPlaceLoader's presenter from a provider. The
 * injectMembers method rejects a null instance and calls get on the provider for each injection.
 * Whether loaders share one presenter therefore depends on the provider.
 */
public final class NearbyPlaceLoaderMembersInjector implements MembersInjector<NearbyPlaceLoader> {
  private final Provider<NearbyPlacesView> presenterProvider;

  public NearbyPlaceLoaderMembersInjector(Provider<NearbyPlacesView> presenterProvider) {
    // The check runs only when Java assertions are enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<NearbyPlaceLoader> create(
      Provider<NearbyPlacesView> presenterProvider) {
    return new NearbyPlaceLoaderMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(NearbyPlaceLoader instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
