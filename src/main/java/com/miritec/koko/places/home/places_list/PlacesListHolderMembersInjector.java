/*
 * Sets PlacesListHolder.controller from a controller provider and asks that provider again on each
 * injectMembers call.
 */
package com.miritec.koko.places.home.places_list;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlacesListHolderMembersInjector implements MembersInjector<PlacesListHolder> {
  private final Provider<PlacesListController> controllerProvider;

  public PlacesListHolderMembersInjector(Provider<PlacesListController> controllerProvider) {
    assert controllerProvider != null;
    this.controllerProvider = controllerProvider;
  }

  public static MembersInjector<PlacesListHolder> create(
      Provider<PlacesListController> controllerProvider) {
    return new PlacesListHolderMembersInjector(controllerProvider);
  }

  @Override
  public void injectMembers(PlacesListHolder instance) {
    // A null instance is rejected with NullPointerException before the provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.controller = controllerProvider.get();
  }

}
