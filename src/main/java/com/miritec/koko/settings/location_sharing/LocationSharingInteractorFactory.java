/*
 * Dagger factory producing a LocationSharingInteractor. Each get call pulls an Application, two
 * Schedulers, a router, a circle id string and a CircleRepository from its providers and passes
 * them to the module's createInteractor, which also builds the presenter. Preconditions turns a
 * null return from the module into a NullPointerException.
 */
package com.miritec.koko.settings.location_sharing;

import android.app.Application;

import com.miritec.model_store.repository.CircleRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class LocationSharingInteractorFactory implements Factory<LocationSharingInteractor> {
  private final LocationSharingModule module;

  private final Provider<Application> applicationProvider;

  /**
   * Both scheduler providers have the same type, so only the order of the constructor arguments
   * decides which one is used for subscribing and which for observing.
   */
  private final Provider<Scheduler> subscribeOnProvider;

  private final Provider<Scheduler> observeOnProvider;

  private final Provider<LocationSharingRouter> routerProvider;

  /**
   * The string supplied here reaches the presenter's activeMemberId parameter, not its circleId
   * field.
   */
  private final Provider<String> circleIdProvider;

  private final Provider<CircleRepository> circleRepositoryProvider;

  public LocationSharingInteractorFactory(
      LocationSharingModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeOnProvider,
      Provider<Scheduler> observeOnProvider,
      Provider<LocationSharingRouter> routerProvider,
      Provider<String> circleIdProvider,
      Provider<CircleRepository> circleRepositoryProvider) {
    // These null checks take effect only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeOnProvider != null;
    this.subscribeOnProvider = subscribeOnProvider;
    assert observeOnProvider != null;
    this.observeOnProvider = observeOnProvider;
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert circleIdProvider != null;
    this.circleIdProvider = circleIdProvider;
    assert circleRepositoryProvider != null;
    this.circleRepositoryProvider = circleRepositoryProvider;
  }

  @Override
  public LocationSharingInteractor get() {
    // Every call runs createInteractor again, which replaces the presenter stored in the module
    // and registers that new presenter as the listener of the router it receives.
    return Preconditions.checkNotNull(
        module.createInteractor(
            applicationProvider.get(),
            subscribeOnProvider.get(),
            observeOnProvider.get(),
            routerProvider.get(),
            circleIdProvider.get(),
            circleRepositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that takes its arguments in the same order as the constructor.
   */
  public static Factory<LocationSharingInteractor> create(
      LocationSharingModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeOnProvider,
      Provider<Scheduler> observeOnProvider,
      Provider<LocationSharingRouter> routerProvider,
      Provider<String> circleIdProvider,
      Provider<CircleRepository> circleRepositoryProvider) {
    return new LocationSharingInteractorFactory(
        module, applicationProvider, subscribeOnProvider, observeOnProvider, routerProvider,
        circleIdProvider, circleRepositoryProvider);
  }
}
