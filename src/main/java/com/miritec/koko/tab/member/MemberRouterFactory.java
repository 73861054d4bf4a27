/*
 * Dagger Factory that produces a MemberRouter from MemberTabModule and seven providers. On each
 * get it takes one value from every provider, passes them in order to module.providePresenter, and
 * rejects a null result. The constructor asserts that every argument is non-null, but these checks
 * run only when Java assertions are enabled. Otherwise a null provider shows up later as a
 * NullPointerException inside provideRouter.
 */
package com.miritec.koko.tab.member;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class MemberRouterFactory implements Factory<MemberRouter> {
  private final MemberTabModule module;

  /**
   * These fields hold providers rather than values, so each provideRouter call asks every provider
   * again. Whether that returns new or shared instances depends on how each provider is scoped.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<MemberPresenter> presenterProvider;

  private final Provider<Observable<CircleEntity>> circleStreamProvider;

  private final Provider<EventBus> coreProvider;

  private final Provider<AnalyticsTracker> utilsProvider;

  public MemberRouterFactory(
      MemberTabModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<MemberPresenter> presenterProvider,
      Provider<Observable<CircleEntity>> circleStreamProvider,
      Provider<EventBus> coreProvider,
      Provider<AnalyticsTracker> utilsProvider) {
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
    assert utilsProvider != null;
    this.utilsProvider = utilsProvider;
  }

  @Override
  public MemberRouter get() {
    return provideRouter();
  }

  /**
   * Argument order matters here. The two Scheduler providers have the same type, so swapping
   * subscribeSchedulerProvider and observeSchedulerProvider would still compile but would pass
   * each scheduler in the wrong role. A null return from the module becomes a NullPointerException
   * with the given message.
   */
  public MemberRouter provideRouter() {
    return Preconditions.checkNotNull(
        module.providePresenter(
            applicationProvider.get(),
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            presenterProvider.get(),
            circleStreamProvider.get(),
            coreProvider.get(),
            utilsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that only wraps the constructor.
   */
  public static Factory<MemberRouter> create(
      MemberTabModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<MemberPresenter> presenterProvider,
      Provider<Observable<CircleEntity>> circleStreamProvider,
      Provider<EventBus> coreProvider,
      Provider<AnalyticsTracker> utilsProvider) {
    return new MemberRouterFactory(module, applicationProvider, subscribeSchedulerProvider, observeSchedulerProvider, presenterProvider, circleStreamProvider, coreProvider, utilsProvider);
  }
}
