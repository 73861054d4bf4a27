/*
 * Fills the three injectable fields of an AddPlaceComponent from providers given at construction.
 * The static create method only forwards to the constructor, and injectMembers asks each provider
 * once per call.
 */
package com.miritec.koko.places.add;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class AddPlaceComponent_MembersInjector implements MembersInjector<AddPlaceComponent> {
  private final Provider<AddPlaceInteractor> locateOnMapPresenterProvider;
  private final Provider<AddPlaceNavigator> addPlacePresenterProvider;
  private final Provider<AddPlacePresenter> nearbyPresenterProvider;

  public AddPlaceComponent_MembersInjector(
      Provider<AddPlaceInteractor> locateOnMapPresenterProvider,
      Provider<AddPlaceNavigator> addPlacePresenterProvider,
      Provider<AddPlacePresenter> nearbyPresenterProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null provider surfaces
    // later as a failure in injectMembers.
    assert locateOnMapPresenterProvider != null;
    this.locateOnMapPresenterProvider = locateOnMapPresenterProvider;
    assert addPlacePresenterProvider != null;
    this.addPlacePresenterProvider = addPlacePresenterProvider;
    assert nearbyPresenterProvider != null;
    this.nearbyPresenterProvider = nearbyPresenterProvider;
  }

  public static MembersInjector<AddPlaceComponent> create(
      Provider<AddPlaceInteractor> locateOnMapPresenterProvider,
      Provider<AddPlaceNavigator> addPlacePresenterProvider,
      Provider<AddPlacePresenter> nearbyPresenterProvider) {
    return new AddPlaceComponent_MembersInjector(
        locateOnMapPresenterProvider, addPlacePresenterProvider, nearbyPresenterProvider);
  }

  @Override
  public void injectMembers(AddPlaceComponent instance) {
    // A null instance throws at once rather than failing on the first assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether each get returns a shared or a fresh object depends on how that type is bound.
    instance.locateOnMapPresenter = locateOnMapPresenterProvider.get();
    instance.addPlacePresenter = addPlacePresenterProvider.get();
    instance.nearbyPresenter = nearbyPresenterProvider.get();
  }
}
