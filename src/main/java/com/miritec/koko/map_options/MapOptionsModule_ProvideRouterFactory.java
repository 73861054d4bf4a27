/*
 * Supplies a MapOptionsRouter by taking one value from each of six providers and passing them to
 * MapOptionsModule.provideRouter. The constructor only stores the module and the providers;
 * nothing is resolved until get is called. Each get call resolves all six again and builds a fresh
 * router, which in turn gets a fresh interactor. The result is checked to be non-null before it is
 * returned.
 */
package com.miritec.koko.map_options;

import android.app.Application;
import android.content.Context;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.miritec.android.core360.bus.EventBus;

public final class MapOptionsModule_ProvideRouterFactory implements Factory<MapOptionsRouter> {
  private final MapOptionsModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  private final Provider<MapOptionsPresenter> presenterProvider;

  /**
   * Yields the EventBus that is handed on to the interactor.
   */
  private final Provider<EventBus> coreProvider;

  private final Provider<Context> contextProvider;

  public MapOptionsModule_ProvideRouterFactory(
      MapOptionsModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider,
      Provider<MapOptionsPresenter> presenterProvider,
      Provider<EventBus> coreProvider,
      Provider<Context> contextProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null provider fails
    // later, inside get.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert uiSchedulerProvider != null;
    this.uiSchedulerProvider = uiSchedulerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert coreProvider != null;
    this.coreProvider = coreProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public MapOptionsRouter get() {
    // Arguments are passed in the parameter order of provideRouter. ioSchedulerProvider and
    // uiSchedulerProvider both yield a Scheduler, so swapping them would still compile but would
    // switch which scheduler the interactor subscribes on and which it observes on.
    return Preconditions.checkNotNull(
        module.provideRouter(
            applicationProvider.get(),
            ioSchedulerProvider.get(),
            uiSchedulerProvider.get(),
            presenterProvider.get(),
            coreProvider.get(),
            contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static factory equivalent to calling the constructor with the same arguments.
   */
  public static Factory<MapOptionsRouter> create(
      MapOptionsModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider,
      Provider<MapOptionsPresenter> presenterProvider,
      Provider<EventBus> coreProvider,
      Provider<Context> contextProvider) {
    return new MapOptionsModule_ProvideRouterFactory(
        module,
        applicationProvider,
        ioSchedulerProvider,
        uiSchedulerProvider,
        presenterProvider,
        coreProvider,
        contextProvider);
  }
}
