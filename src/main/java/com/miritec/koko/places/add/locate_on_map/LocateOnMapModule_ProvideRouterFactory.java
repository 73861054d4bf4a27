/*
 * Builds a new LocateOnMapRouter on every get() from an application, presenter and interactor
 * pulled from its three providers, through the module's provideRouter. A null result is rejected,
 * and create is a static shortcut.
 */
package com.miritec.koko.places.add.locate_on_map;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocateOnMapModule_ProvideRouterFactory implements Factory<LocateOnMapRouter> {
  private final LocateOnMapModule module;

  private final Provider<Application> application;

  private final Provider<LocateOnMapPresenter<LocateOnMapUi>> presenterProvider;

  private final Provider<LocateOnMapInteractor<LocateOnMapRouter>> interactorProvider;

  public LocateOnMapModule_ProvideRouterFactory(LocateOnMapModule module,
      Provider<Application> application,
      Provider<LocateOnMapPresenter<LocateOnMapUi>> presenterProvider,
      Provider<LocateOnMapInteractor<LocateOnMapRouter>> interactorProvider) {
    // These checks run only when the JVM has assertions enabled.
    assert module != null;
    this.module = module;
    assert application != null;
    this.application = application;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public LocateOnMapRouter get() {
    // Building the router calls setInteractor on the presenter obtained here, so that presenter is
    // linked to the interactor fetched in the same call.
    return Preconditions.checkNotNull(
        module.provideRouter(application.get(), presenterProvider.get(), interactorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocateOnMapRouter> create(LocateOnMapModule module,
      Provider<Application> application,
      Provider<LocateOnMapPresenter<LocateOnMapUi>> presenterProvider,
      Provider<LocateOnMapInteractor<LocateOnMapRouter>> interactorProvider) {
    return new LocateOnMapModule_ProvideRouterFactory(module, application, presenterProvider, interactorProvider);
  }
}
