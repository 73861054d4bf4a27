/*
 * Dagger members injector that takes one LocationSharingListInteractor from its provider and
 * assigns it to the section field of a LocationSharingListInjector.
 */
package com.miritec.koko.settings.location_sharing.location_sharing_list;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationSharingListInjector_MembersInjector
    implements MembersInjector<LocationSharingListInjector> {
  private final Provider<LocationSharingListInteractor> sectionProvider;

  public LocationSharingListInjector_MembersInjector(
      Provider<LocationSharingListInteractor> sectionProvider) {
    assert sectionProvider != null;
    this.sectionProvider = sectionProvider;
  }

  public static MembersInjector<LocationSharingListInjector> create(
      Provider<LocationSharingListInteractor> sectionProvider) {
    return new LocationSharingListInjector_MembersInjector(sectionProvider);
  }

  @Override
  public void injectMembers(LocationSharingListInjector instance) {
    // A null target is rejected before the provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again for each injection, so whether injectors share a section depends
    // on how that provider is scoped.
    instance.section = sectionProvider.get();
  }
}
