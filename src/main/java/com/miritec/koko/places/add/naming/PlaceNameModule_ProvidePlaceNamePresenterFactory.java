/*
 * Supplies a PlaceNamePresenter by calling PlaceNameModule.createPresenter with a fresh value from
 * each of five providers. Every get call therefore builds a new presenter and a new interactor,
 * and replaces the interactor the module hands out through getInteractor. A null result is turned
 * into a NullPointerException with a fixed message.
 */
package com.miritec.koko.places.add.naming;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class PlaceNameModule_ProvidePlaceNamePresenterFactory
    implements Factory<PlaceNamePresenter> {
  @SuppressWarnings("NullableProblems")
  private final PlaceNameModule module;

  /**
   * Each provider is asked once per get call, in the order providePresenter lists them.
   */
  @SuppressWarnings("NullableProblems")
  private final Provider<Application> applicationProvider;

  @SuppressWarnings("NullableProblems")
  private final Provider<Scheduler> subscribeSchedulerProvider;

  @SuppressWarnings("NullableProblems")
  private final Provider<Scheduler> observeSchedulerProvider;

  @SuppressWarnings("NullableProblems")
  private final Provider<PlaceNameRouter> routerProvider;

  @SuppressWarnings("NullableProblems")
  private final Provider<EventBus> analyticsProvider;

  public PlaceNameModule_ProvidePlaceNamePresenterFactory(
      PlaceNameModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<PlaceNameRouter> routerProvider,
      Provider<EventBus> analyticsProvider
      ) {
    // The asserts run only with assertions enabled; otherwise a null provider is stored and fails
    // on the first get call.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public PlaceNamePresenter get() {  
    return providePresenter();
  }

  public PlaceNamePresenter providePresenter() {  
    // Provider order must match createPresenter's parameters: application, subscribe scheduler,
    // observe scheduler, router, event bus. Swapping the two scheduler providers would still
    // compile but exchange the threads used for subscribing and observing.
    return Preconditions.checkNotNull(
        module.createPresenter(
            applicationProvider.get(),
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            routerProvider.get(),
            analyticsProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Takes the same arguments as the constructor, in the same order, and only forwards them.
   */
  public static Factory<PlaceNamePresenter> create(
      PlaceNameModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<PlaceNameRouter> routerProvider,
      Provider<EventBus> analyticsProvider
      ){
    return new PlaceNameModule_ProvidePlaceNamePresenterFactory(
        module,
        applicationProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        routerProvider,
            analyticsProvider
        );
  }
}
