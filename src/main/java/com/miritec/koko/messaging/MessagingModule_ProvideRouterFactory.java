/*
 * Builds the messaging router on each get: the five providers are queried in parameter order and
 * their values go into MessagingModule.provideRouter. That call also creates a new interactor,
 * stores it in the module and sets it on both the presenter and the router.
 */
package com.miritec.koko.messaging;

import android.content.Context;

import com.miritec.android.core360.bus.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

/**
 * Supplies LaunchMessagingRouter by feeding every provider's value into
 * MessagingModule.provideRouter.
 */
public final class MessagingModule_ProvideRouterFactory implements Factory<LaunchMessagingRouter> {
  private final MessagingModule module;

  /**
   * Passed as the first scheduler, the one the interactor takes for subscribing.
   */
  private final Provider<Scheduler> ioScheduler;

  /**
   * Passed second, as the interactor's observe scheduler.
   */
  private final Provider<Scheduler> mainScheduler;

  private final Provider<LaunchMessagingPresenter> presenterProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<Context> contextProvider;

  public MessagingModule_ProvideRouterFactory(
      MessagingModule module,
      Provider<Scheduler> ioScheduler,
      Provider<Scheduler> mainScheduler,
      Provider<LaunchMessagingPresenter> presenterProvider,
      Provider<EventBus> eventBusProvider,
      Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert ioScheduler != null;
    this.ioScheduler = ioScheduler;
    assert mainScheduler != null;
    this.mainScheduler = mainScheduler;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public LaunchMessagingRouter get() {
    // Nothing is cached here: two get calls give two routers with two interactors, and the
    // module's interactor field then points at the second. If presenterProvider returns the same
    // presenter both times, its interactor is replaced by the second one too.
    return Preconditions.checkNotNull(
        module.provideRouter(
            ioScheduler.get(),
            mainScheduler.get(),
            presenterProvider.get(),
            eventBusProvider.get(),
            contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LaunchMessagingRouter> create(
      MessagingModule module,
      Provider<Scheduler> ioScheduler,
      Provider<Scheduler> mainScheduler,
      Provider<LaunchMessagingPresenter> presenterProvider,
      Provider<EventBus> eventBusProvider,
      Provider<Context> contextProvider) {
    return new MessagingModule_ProvideRouterFactory(module, ioScheduler, mainScheduler, presenterProvider,
        eventBusProvider, contextProvider);
  }
}
