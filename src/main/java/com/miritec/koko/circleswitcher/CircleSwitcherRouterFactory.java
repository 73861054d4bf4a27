/*
 * Produces a CircleSwitcherRouter by resolving nine providers and passing their values to
 * CircleSwitcherModule.provideRouter. The constructor, or the static create method that just calls
 * it, stores the module and providers; nothing is resolved until get() is called. Each get()
 * resolves every provider again and calls provideRouter again, so no result is cached here. A null
 * router from the module is rejected with a NullPointerException instead of being returned.
 */
package com.miritec.koko.circleswitcher;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.core.network.NetworkManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.List;

import javax.inject.Provider;

public final class CircleSwitcherRouterFactory implements Factory<CircleSwitcherRouter> {
  /**
   * Declared ahead of the other fields but passed to the module in eighth position, after the
   * event bus.
   */
  private final Provider<Observable<NetworkManager.Status>> networkStatusStreamProvider;

  /**
   * Delegates to providePresenter, which builds the router.
   */
  @Override
  public CircleSwitcherRouter get() {
    return providePresenter();
  }

  private final CircleSwitcherModule module;

  private final Provider<Application> applicationProvider;

  /**
   * Two providers share the Scheduler type, so they are told apart only by position: subscribe
   * first, observe second, in both the constructor and provideRouter.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<CircleSwitcherPresenter2<CircleSwitcherView2>> p2Provider;

  private final Provider<Observable<Identifier<String>>> activeCircleIdStreamProvider;

  private final Provider<Flowable<List<CircleEntity>>> circlesObservableProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<AnalyticsTracker> l360AnalyticsProvider;

  public CircleSwitcherRouterFactory(
      CircleSwitcherModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<CircleSwitcherPresenter2<CircleSwitcherView2>> p2Provider,
      Provider<Observable<Identifier<String>>> activeCircleIdStreamProvider,
      Provider<Flowable<List<CircleEntity>>> circlesObservableProvider,
      Provider<EventBus> eventBusProvider,
      Provider<Observable<NetworkManager.Status>> networkStatusStreamProvider,
      Provider<AnalyticsTracker> l360AnalyticsProvider) {
    // These asserts only run when the JVM enables assertions; otherwise a null provider is stored
    // and fails later on get() with a NullPointerException.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert p2Provider != null;
    this.p2Provider = p2Provider;
    assert activeCircleIdStreamProvider != null;
    this.activeCircleIdStreamProvider = activeCircleIdStreamProvider;
    assert circlesObservableProvider != null;
    this.circlesObservableProvider = circlesObservableProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert networkStatusStreamProvider != null;
    this.networkStatusStreamProvider = networkStatusStreamProvider;
    assert l360AnalyticsProvider != null;
    this.l360AnalyticsProvider = l360AnalyticsProvider;
  }

  public CircleSwitcherRouter providePresenter() {
    // Providers are resolved in argument order, left to right, so any side effects of one get()
    // happen before the next. The message string is the text of the NullPointerException thrown
    // for a null result.
    return Preconditions.checkNotNull(
        module.provideRouter(applicationProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), p2Provider.get(), activeCircleIdStreamProvider.get(), circlesObservableProvider.get(), eventBusProvider.get(), networkStatusStreamProvider.get(), l360AnalyticsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CircleSwitcherRouter> create(
      CircleSwitcherModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<CircleSwitcherPresenter2<CircleSwitcherView2>> p2Provider,
      Provider<Observable<Identifier<String>>> activeCircleIdStreamProvider,
      Provider<Flowable<List<CircleEntity>>> circlesObservableProvider,
      Provider<EventBus> eventBusProvider,
      Provider<Observable<NetworkManager.Status>> networkStatusStreamProvider,
      Provider<AnalyticsTracker> l360AnalyticsProvider) {
    // Performs no checks beyond the constructor's asserts; each call returns a new, independent
    // factory.
    return new CircleSwitcherRouterFactory(module, applicationProvider, subscribeSchedulerProvider, observeSchedulerProvider, p2Provider, activeCircleIdStreamProvider, circlesObservableProvider, eventBusProvider, networkStatusStreamProvider, l360AnalyticsProvider);
  }
}
