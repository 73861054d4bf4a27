/*
 * Dagger factory for the member section queue. Each get() resolves its four providers, in argument
 * order, and passes the values to the module's createQueue, which builds a one-slot queue holding
 * a single section presenter. The result is not cached, so each call yields a new queue and a new
 * presenter with its own cell list and streams.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.model_store.repository.CircleSettingFetcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import java.util.Queue;

import javax.inject.Provider;

/**
 * Dagger factory for the member list's section queue.
 */
public final class DCMListModuleProvideQueueFactory implements Factory<Queue<DCMListPresenter>> {
  private final DCMListModule module;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<CircleSettingFetcher> settingsStoreProvider;

  private final Provider<EventBus> eventBusProvider;

  public DCMListModuleProvideQueueFactory(
      DCMListModule module,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<CircleSettingFetcher> settingsStoreProvider,
      Provider<EventBus> eventBusProvider) {
    // Checked only when assertions are enabled; with them off, a null provider fails at the first
    // get() call.
    assert module != null;
    this.module = module;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public Queue<DCMListPresenter> get() {
    // Java evaluates these arguments left to right, so the subscribe scheduler is resolved first
    // and the event bus last. A null queue from the module throws NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        module.createQueue(
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            settingsStoreProvider.get(),
            eventBusProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Queue<DCMListPresenter>> create(
      DCMListModule module,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<CircleSettingFetcher> settingsStoreProvider,
      Provider<EventBus> eventBusProvider) {
    // Same as the constructor, so callers can use either.
    return new DCMListModuleProvideQueueFactory(module, subscribeSchedulerProvider,
        observeSchedulerProvider, settingsStoreProvider, eventBusProvider);
  }
}
