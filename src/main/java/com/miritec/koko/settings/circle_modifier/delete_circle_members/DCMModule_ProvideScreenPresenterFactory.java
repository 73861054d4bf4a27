/*
 * Builds the screen presenter through the module from nine providers. Every get pulls a fresh
 * value from each provider in parameter order and calls provideScreenPresenter. As a result, each
 * call also creates a new DCMPresenter and overwrites the one the module keeps for getPresenter. A
 * null result becomes a NullPointerException carrying the given message.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members;

import android.app.Application;
import android.view.MenuItem;

import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.kokocore.utils.AnalyticsTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class DCMModule_ProvideScreenPresenterFactory implements Factory<DCMScreenPresenter> {
  private final DCMModule module;
  private final Provider<Application> applicationProvider;
  /**
   * The two Scheduler providers have the same type and differ only by position. The first becomes
   * the subscribe scheduler and the second the observe scheduler, so swapping the arguments swaps
   * the threads that work runs on and that results arrive on.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;
  private final Provider<Scheduler> observeSchedulerProvider;
  private final Provider<DCMViewPresenter> viewPresenterProvider;
  private final Provider<CircleRepository> circleRepositoryProvider;
  /**
   * Passed through to DCMPresenter, which leaves the member with this id out of the deletable
   * list.
   */
  private final Provider<String> currentMemberIdProvider;
  /**
   * Its value becomes the presenter's source of menu clicks; only clicks emitted on this stream
   * can open the delete dialog.
   */
  private final Provider<Observable<MenuItem>> menuItemObservableProvider;
  private final Provider<MemberStore> memberStoreProvider;
  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  public DCMModule_ProvideScreenPresenterFactory(
      DCMModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<DCMViewPresenter> viewPresenterProvider,
      Provider<CircleRepository> circleRepositoryProvider,
      Provider<String> currentMemberIdProvider,
      Provider<Observable<MenuItem>> menuItemObservableProvider,
      Provider<MemberStore> memberStoreProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider) {
    // These asserts run only with JVM assertions enabled; without them a null provider is stored
    // and fails on the first get.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert viewPresenterProvider != null;
    this.viewPresenterProvider = viewPresenterProvider;
    assert circleRepositoryProvider != null;
    this.circleRepositoryProvider = circleRepositoryProvider;
    assert currentMemberIdProvider != null;
    this.currentMemberIdProvider = currentMemberIdProvider;
    assert menuItemObservableProvider != null;
    this.menuItemObservableProvider = menuItemObservableProvider;
    assert memberStoreProvider != null;
    this.memberStoreProvider = memberStoreProvider;
    assert analyticsTrackerProvider != null;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
  }

  @Override
  public DCMScreenPresenter get() {
    return Preconditions.checkNotNull(
        module.provideScreenPresenter(
            applicationProvider.get(),
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            viewPresenterProvider.get(),
            circleRepositoryProvider.get(),
            currentMemberIdProvider.get(),
            menuItemObservableProvider.get(),
            memberStoreProvider.get(),
            analyticsTrackerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor, taking the same arguments in the same order.
   */
  public static Factory<DCMScreenPresenter> create(
      DCMModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<DCMViewPresenter> viewPresenterProvider,
      Provider<CircleRepository> circleRepositoryProvider,
      Provider<String> currentMemberIdProvider,
      Provider<Observable<MenuItem>> menuItemObservableProvider,
      Provider<MemberStore> memberStoreProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider) {
    return new DCMModule_ProvideScreenPresenterFactory(
        module,
        applicationProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        viewPresenterProvider,
        circleRepositoryProvider,
        currentMemberIdProvider,
        menuItemObservableProvider,
        memberStoreProvider,
        analyticsTrackerProvider);
  }
}
