/*
 * Dagger Factory that produces a SafetyTabRouter from SafetyTabModule and six providers. Each get
 * takes one value from every provider and passes them to module.provideRouter, which also builds
 * and wires the tab's interactor. Each call therefore yields a new router and interactor pair. A
 * null result is rejected with NullPointerException.
 */
package com.miritec.koko.tab.safety;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class SafetyTabRouterFactory implements Factory<SafetyTabRouter> {
  private final SafetyTabModule module;

  /**
   * These fields hold providers rather than values, and each provider is asked for a value on
   * every provideRouter call.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<SafetyTabPresenter> presenterProvider;

  private final Provider<Observable<CircleEntity>> circleStreamProvider;

  private final Provider<EventBus> coreProvider;

  /**
   * The asserts reject null providers only when Java assertions are enabled. Otherwise a null
   * shows up later in provideRouter.
   */
  public SafetyTabRouterFactory(
      SafetyTabModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<SafetyTabPresenter> presenterProvider,
      Provider<Observable<CircleEntity>> circleStreamProvider,
      Provider<EventBus> coreProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert circleStreamProvider != null;
    this.circleStreamProvider = circleStreamProvider;
    assert coreProvider != null;
    this.coreProvider = coreProvider;
  }

  @Override
  public SafetyTabRouter get() {
    return provideRouter();
  }

  /**
   * The two Scheduler arguments have the same type, so only their order here tells the module
   * which one is for subscribing and which for observing. Swapping them would still compile.
   */
  public SafetyTabRouter provideRouter() {
    return Preconditions.checkNotNull(
        module.provideRouter(
            applicationProvider.get(),
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            presenterProvider.get(),
            circleStreamProvider.get(),
            coreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to calling the constructor.
   */
  public static Factory<SafetyTabRouter> create(
      SafetyTabModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<SafetyTabPresenter> presenterProvider,
      Provider<Observable<CircleEntity>> circleStreamProvider,
      Provider<EventBus> coreProvider) {
    return new SafetyTabRouterFactory(module, applicationProvider, subscribeSchedulerProvider, observeSchedulerProvider, presenterProvider, circleStreamProvider, coreProvider);
  }
}
