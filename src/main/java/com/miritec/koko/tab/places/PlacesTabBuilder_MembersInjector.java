/*
 * Fills a PlacesTabBuilder's router and controller fields from two providers it keeps from
 * construction onward.
 */
package com.miritec.koko.tab.places;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlacesTabBuilder_MembersInjector
    implements MembersInjector<PlacesTabBuilder> {
  private final Provider<PlacesTabRouter> interactorProvider;

  private final Provider<PlacesTabController> controllerProvider;

  public PlacesTabBuilder_MembersInjector(
      Provider<PlacesTabRouter> interactorProvider,
      Provider<PlacesTabController> controllerProvider) {
    // These asserts run only when JVM assertions are enabled; otherwise a null provider is stored
    // and fails on its first get().
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert controllerProvider != null;
    this.controllerProvider = controllerProvider;
  }

  public static MembersInjector<PlacesTabBuilder> create(
      Provider<PlacesTabRouter> interactorProvider,
      Provider<PlacesTabController> controllerProvider) {
    return new PlacesTabBuilder_MembersInjector(interactorProvider, controllerProvider);
  }

  @Override
  public void injectMembers(PlacesTabBuilder instance) {
    // A null builder raises NullPointerException before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Values are requested at injection time, the router first and then the controller.
    instance.interactor = interactorProvider.get();
    instance.controller = controllerProvider.get();
  }
}
