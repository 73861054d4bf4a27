/*
 * Supplies a CheckInInteractor by pulling one value from each of eight providers and passing them,
 * in order, to CheckInModule.createInteractor, rejecting a null result. Every get makes a new
 * interactor, and with it a new presenter stored in the module.
 */
package com.miritec.koko.places.checkin;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.api.KokoPlatform;
import com.miritec.koko.store.ModelStoreManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class CheckInModule_ProvideInteractorFactory implements Factory<CheckInInteractor> {
  private final CheckInModule module;

  private final Provider<Application> applicationProvider;

  /**
   * The first scheduler becomes createInteractor's x argument, which CheckInPresenter uses as its
   * subscribe scheduler; the second becomes y, its observe scheduler.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<CheckInRouter> routerProvider;

  private final Provider<KokoPlatform> apiProvider;

  private final Provider<Context> contextProvider;

  private final Provider<EventBus> coreProvider;

  /**
   * coreProvider supplies the EventBus and analyticsProvider the ModelStoreManager;
   * CheckInPresenter uses them to emit events and to request a store refresh.
   */
  private final Provider<ModelStoreManager> analyticsProvider;

  public CheckInModule_ProvideInteractorFactory(
      CheckInModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<CheckInRouter> routerProvider,
      Provider<KokoPlatform> apiProvider,
      Provider<Context> contextProvider,
      Provider<EventBus> coreProvider,
      Provider<ModelStoreManager> analyticsProvider) {
    // These asserts run only when assertions are enabled; with them off, a null provider fails
    // later in get.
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
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert coreProvider != null;
    this.coreProvider = coreProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public CheckInInteractor get() {  return provideInteractor();  }

  public CheckInInteractor provideInteractor() {
    // Providers are read left to right in createInteractor's parameter order; checkNotNull throws
    // NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        module.createInteractor(applicationProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), routerProvider.get(), apiProvider.get(), contextProvider.get(), coreProvider.get(), analyticsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CheckInInteractor> create(
      CheckInModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<CheckInRouter> routerProvider,
      Provider<KokoPlatform> apiProvider,
      Provider<Context> contextProvider,
      Provider<EventBus> coreProvider,
      Provider<ModelStoreManager> analyticsProvider) {
    return new CheckInModule_ProvideInteractorFactory(module, applicationProvider, subscribeSchedulerProvider, observeSchedulerProvider, routerProvider, apiProvider, contextProvider, coreProvider, analyticsProvider);
  }
}
