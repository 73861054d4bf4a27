/*
 * Fills the interactor field of a PlaceDetailsInjector from a provider, implementing dagger's
 * MembersInjector. Each injectMembers call asks the provider again, so it may hand out a new
 * interactor every time.
 */
package com.miritec.koko.places.edit.place_details;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PlaceDetailsInjectorMembersInjector implements MembersInjector<PlaceDetailsInjector> {
  private final Provider<PlaceDetailsInteractor> interactorProvider;

  public PlaceDetailsInjectorMembersInjector(Provider<PlaceDetailsInteractor> interactorProvider) {
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<PlaceDetailsInjector> create(
      Provider<PlaceDetailsInteractor> interactorProvider) {
    return new PlaceDetailsInjectorMembersInjector(interactorProvider);
  }

  @Override
  public void injectMembers(PlaceDetailsInjector instance) {
    // A null target fails here with a clear message, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.interactor = interactorProvider.get();
  }
}
