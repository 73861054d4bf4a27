/*
 * Dagger factory that produces the manager queue. Each get takes the two schedulers, the member
 * repository and store, the event bus and the analytics tracker from their providers, and passes
 * them in that order to the module's createQueue. The result is null-checked, so a null queue
 * fails here with a NullPointerException instead of reaching the controller.
 */
package com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.repository.MemberRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import java.util.Queue;

import javax.inject.Provider;

public final class AdminStatusListModule_ProvideQueueFactory implements Factory {
  private final AdminStatusListModule module;

  /**
   * Supplies createQueue's subscribeOn argument, which the manager passes to its base interactor.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  /**
   * Supplies createQueue's observeOn argument, which the manager passes to its base interactor
   * together with subscribeOn.
   */
  private final Provider<Scheduler> observeSchedulerProvider;

  /**
   * Supplies createQueue's memberStore parameter, the MemberRepository each cell reads its member
   * from through getMember.
   */
  private final Provider<MemberRepository> circleStoreProvider;

  /**
   * Supplies createQueue's memberRepository parameter, the MemberStore each cell sends admin
   * changes through with updateMemberRemotely.
   */
  private final Provider<MemberStore> memberRepositoryProvider;

  /**
   * Supplies eventTracker, which the manager stores.
   */
  private final Provider<EventBus> trackerProvider;

  /**
   * Supplies analytics, which the manager uses to log an event after each successful admin change.
   */
  private final Provider<AnalyticsTracker> analyticsProvider;

  public AdminStatusListModule_ProvideQueueFactory(
      AdminStatusListModule module,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<MemberRepository> circleStoreProvider,
      Provider<MemberStore> memberRepositoryProvider,
      Provider<EventBus> trackerProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    assert module != null;
    this.module = module;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert circleStoreProvider != null;
    this.circleStoreProvider = circleStoreProvider;
    assert memberRepositoryProvider != null;
    this.memberRepositoryProvider = memberRepositoryProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * The argument order must match createQueue's parameters. The two Scheduler providers have the
   * same type, so swapping them would still compile.
   */
  public Queue<AdminStatusListManager> provideQueue() {
    return Preconditions.checkNotNull(
        module.createQueue(
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            circleStoreProvider.get(),
            memberRepositoryProvider.get(),
            trackerProvider.get(),
            analyticsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Queue<AdminStatusListManager>> create(
      AdminStatusListModule module,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<MemberRepository> circleStoreProvider,
      Provider<MemberStore> memberRepositoryProvider,
      Provider<EventBus> trackerProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    return new AdminStatusListModule_ProvideQueueFactory(
        module,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        circleStoreProvider,
        memberRepositoryProvider,
        trackerProvider,
        analyticsProvider);
  }

  @Override
  public Object get() {
    // Each get runs createQueue again, which builds a new header, manager and queue.
    return provideQueue();
  }
}
