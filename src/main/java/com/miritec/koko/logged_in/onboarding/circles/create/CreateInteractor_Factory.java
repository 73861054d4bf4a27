/*
 * Supplies CreateInteractor instances by calling CreateModule.provideInteractor with values pulled
 * from four providers. Each get call asks every provider afresh, so whether the router, schedulers
 * or listener are shared between interactors depends on those providers.
 */
package com.miritec.koko.logged_in.onboarding.circles.create;

import com.miritec.koko.logged_in.onboarding.circles.CirclesInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class CreateInteractor_Factory implements Factory<CreateInteractor> {
  private final CreateModule module;

  private final Provider<Scheduler> ioScheduler;

  private final Provider<Scheduler> mainScheduler;

  private final Provider<CreateRouter> routerProvider;

  private final Provider<CirclesInteractor.ScreenListener> listenerProvider;

  public CreateInteractor_Factory(
      CreateModule module,
      Provider<Scheduler> ioScheduler,
      Provider<Scheduler> mainScheduler,
      Provider<CreateRouter> routerProvider,
      Provider<CirclesInteractor.ScreenListener> listenerProvider) {
    // Assert statements run only when the JVM has assertions enabled; otherwise a null argument is
    // stored and the failure appears on the first get.
    assert module != null;
    this.module = module;
    assert ioScheduler != null;
    this.ioScheduler = ioScheduler;
    assert mainScheduler != null;
    this.mainScheduler = mainScheduler;
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert listenerProvider != null;
    this.listenerProvider = listenerProvider;
  }

  @Override
  public CreateInteractor get() {
    // The io scheduler goes in as the subscribe scheduler and the main scheduler as the observe
    // scheduler, matching provideInteractor's parameter order. A null result throws
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideInteractor(
            ioScheduler.get(), mainScheduler.get(), routerProvider.get(), listenerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shortcut that forwards to the constructor and returns the result typed as Factory.
   */
  public static Factory<CreateInteractor> create(
      CreateModule module,
      Provider<Scheduler> ioScheduler,
      Provider<Scheduler> mainScheduler,
      Provider<CreateRouter> routerProvider,
      Provider<CirclesInteractor.ScreenListener> listenerProvider) {
    return new CreateInteractor_Factory(
        module, ioScheduler, mainScheduler, routerProvider, listenerProvider);
  }
}
