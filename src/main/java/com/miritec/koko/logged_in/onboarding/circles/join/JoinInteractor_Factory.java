/*
 * Builds a JoinInteractor by reading one value from each of four providers, passing them to
 * JoinModule.provideJoinInteractor and rejecting a null result. This class keeps no instance
 * itself: every get() calls the module again.
 */
package com.miritec.koko.logged_in.onboarding.circles.join;

import com.miritec.koko.logged_in.onboarding.circles.CirclesInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class JoinInteractor_Factory implements Factory<JoinInteractor> {
  private final JoinModule module;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<JoinRouter> routerProvider;

  private final Provider<CirclesInteractor.ScreenListener> circlesInteractorProvider;

  public JoinInteractor_Factory(
      JoinModule module,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<JoinRouter> routerProvider,
      Provider<CirclesInteractor.ScreenListener> circlesInteractorProvider) {
    // These asserts run only when Java assertions are enabled; otherwise a null provider is stored
    // and fails later, inside get().
    assert module != null;
    this.module = module;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert circlesInteractorProvider != null;
    this.circlesInteractorProvider = circlesInteractorProvider;
  }

  @Override
  public JoinInteractor get() {
    // Arguments are evaluated left to right: subscribe scheduler, observe scheduler, router, then
    // screen listener. Getting the router first means a scoped router exists before the interactor
    // registers itself with it. A null from the module becomes a NullPointerException carrying the
    // message below.
    return Preconditions.checkNotNull(
        module.provideJoinInteractor(
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            routerProvider.get(),
            circlesInteractorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor, returned as the Factory interface.
   */
  public static Factory<JoinInteractor> create(
      JoinModule module,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<JoinRouter> routerProvider,
      Provider<CirclesInteractor.ScreenListener> circlesInteractorProvider) {
    return new JoinInteractor_Factory(
        module,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        routerProvider,
        circlesInteractorProvider);
  }
}
