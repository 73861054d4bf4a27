/*
 * Sets the router, presenter and interactor fields of a LocateOnMapBuilder from three providers,
 * with one get() call per field on each injection. create is only a static shortcut to the
 * constructor, with the same argument order.
 */
package com.miritec.koko.places.add.locate_on_map;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocateOnMapBuilder_MembersInjector implements MembersInjector<LocateOnMapBuilder> {
  private final Provider<LocateOnMapRouter> routerProvider;

  private final Provider<LocateOnMapPresenter<LocateOnMapUi>> presenterProvider;

  private final Provider<LocateOnMapInteractor<LocateOnMapRouter>> interactorProvider;

  public LocateOnMapBuilder_MembersInjector(Provider<LocateOnMapRouter> routerProvider,
      Provider<LocateOnMapPresenter<LocateOnMapUi>> presenterProvider,
      Provider<LocateOnMapInteractor<LocateOnMapRouter>> interactorProvider) {
    // These checks run only when the JVM has assertions enabled, so a null provider can otherwise
    // get through and fail later at get().
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<LocateOnMapBuilder> create(
      Provider<LocateOnMapRouter> routerProvider,
      Provider<LocateOnMapPresenter<LocateOnMapUi>> presenterProvider,
      Provider<LocateOnMapInteractor<LocateOnMapRouter>> interactorProvider) {
    return new LocateOnMapBuilder_MembersInjector(routerProvider, presenterProvider, interactorProvider);
  }

  @Override
  public void injectMembers(LocateOnMapBuilder instance) {
    // A null builder is rejected before any provider is called, so no objects are built for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each field comes from its own get() call, so the presenter and interactor stored here match
    // the ones the router was given only if the providers return shared instances.
    instance.router = routerProvider.get();
    instance.presenter = presenterProvider.get();
    instance.interactor = interactorProvider.get();
  }
}
