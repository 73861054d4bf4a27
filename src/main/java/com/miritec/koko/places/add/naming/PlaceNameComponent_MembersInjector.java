/*
 * Fills the three package-visible fields of a PlaceNameComponent from one provider each. Every
 * injectMembers call asks each provider for a value, so whether instances are shared between
 * components depends on the providers, not on this class.
 */
package com.miritec.koko.places.add.naming;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PlaceNameComponent_MembersInjector implements MembersInjector<PlaceNameComponent> {
  @SuppressWarnings("NullableProblems")
  private final Provider<PlaceNamePresenter> presenterProvider;

  @SuppressWarnings("NullableProblems")
  private final Provider<PlaceNameRouter> routerProvider;

  @SuppressWarnings("NullableProblems")
  private final Provider<PlaceNameInteractor> interactorProvider;

  /**
   * The asserts run only with assertions enabled; otherwise a null provider is stored and fails
   * later, on the first injectMembers call.
   */
  public PlaceNameComponent_MembersInjector(Provider<PlaceNamePresenter> presenterProvider, Provider<PlaceNameRouter> routerProvider, Provider<PlaceNameInteractor> interactorProvider) {  
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;  
    assert routerProvider != null;
    this.routerProvider = routerProvider;  
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;  
  }

  public static MembersInjector<PlaceNameComponent> create(Provider<PlaceNamePresenter> presenterProvider, Provider<PlaceNameRouter> routerProvider, Provider<PlaceNameInteractor> interactorProvider) {  
      return new PlaceNameComponent_MembersInjector(presenterProvider, routerProvider, interactorProvider);
  }

  @Override
  public void injectMembers(PlaceNameComponent instance) {  
    // A null target is rejected before any provider is asked, so no provider side effects happen
    // for a bad call.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    // Providers are read in the order presenter, router, interactor; anything one provider builds
    // is therefore built before the next is asked.
    instance.presenter = presenterProvider.get();
    instance.router = routerProvider.get();
    instance.interactor = interactorProvider.get();
  }
}
