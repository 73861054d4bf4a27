/*
 * Dagger Factory that builds the router from three provided values: application, presenter and
 * interactor. Each get call resolves all three providers and calls AddHomeFueModule.createRouter.
 * A new router, and a new presenter-to-interactor link, is therefore made on every call unless the
 * providers themselves return shared instances.
 */
package com.miritec.koko.places.add_home_fue;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AddHomeFueModule_ProvideRouterFactory implements Factory<AddHomeFueRouter> {
  private final AddHomeFueModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<AddHomeFuePresenter2<AddHomeFueView2>> presenterProvider;

  private final Provider<AddHomeFuePresenter<AddHomeFueRouter>> interactorProvider;

  public AddHomeFueModule_ProvideRouterFactory(
      AddHomeFueModule module,
      Provider<Application> applicationProvider,
      Provider<AddHomeFuePresenter2<AddHomeFueView2>> presenterProvider,
      Provider<AddHomeFuePresenter<AddHomeFueRouter>> interactorProvider) {  
    // As in the other factories, these null checks take effect only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public AddHomeFueRouter get() {  
    // Arguments are evaluated left to right, so the application is resolved first and the
    // interactor last. A null router yields a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.createRouter(
            applicationProvider.get(), presenterProvider.get(), interactorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AddHomeFueRouter> create(
      AddHomeFueModule module,
      Provider<Application> applicationProvider,
      Provider<AddHomeFuePresenter2<AddHomeFueView2>> presenterProvider,
      Provider<AddHomeFuePresenter<AddHomeFueRouter>> interactorProvider) {  
    return new AddHomeFueModule_ProvideRouterFactory(
        module, applicationProvider, presenterProvider, interactorProvider);
  }
}
