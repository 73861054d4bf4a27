/*
 * Dagger factory that builds the delete-account router by reading one value from each of nine
 * providers and passing them to DeleteAccountModule.provideRouter in parameter order. The
 * providers are stored at construction and read on every call, not cached. Each call therefore
 * builds a new router and a new interactor, and overwrites the interactor the module keeps. A null
 * return from the module is turned into an exception with a fixed message.
 */
package com.miritec.koko.settings.delete_account;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.member.MemberStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;

import java.util.List;

import javax.inject.Provider;

public final class DeleteAccountModule_ProvideRouterFactory implements Factory {
  /**
   * The module whose provideRouter does the actual wiring.
   */
  private final DeleteAccountModule module;

  private final Provider<Application> applicationProvider;

  /**
   * The two Scheduler providers differ only by position: this one feeds the module's ioScheduler
   * argument, so swapping it with the next swaps the schedulers the interactor receives.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  /**
   * Feeds the module's mainScheduler argument, passed on as the interactor's second scheduler.
   */
  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<DeleteAccountPresenter> presenterProvider;

  private final Provider<MemberStore> memberStoreProvider;

  /**
   * Supplies the member stream whose emissions each trigger a deletion attempt in the interactor.
   */
  private final Provider<Flowable<MemberEntity>> observeMyMemberDetailsProvider;

  /**
   * Supplies the circle-list stream whose first value decides whether the premium notice is shown.
   */
  private final Provider<Flowable<List<CircleEntity>>> observeAllCirclesObservableProvider;

  private final Provider<EventBus> navigatorProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  public DeleteAccountModule_ProvideRouterFactory(
      DeleteAccountModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<DeleteAccountPresenter> presenterProvider,
      Provider<MemberStore> memberStoreProvider,
      Provider<Flowable<MemberEntity>> observeMyMemberDetailsProvider,
      Provider<Flowable<List<CircleEntity>>> observeAllCirclesObservableProvider,
      Provider<EventBus> navigatorProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    // These asserts run only when the JVM enables assertions; otherwise a null provider shows up
    // later as a NullPointerException in provideRouter.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert mainSchedulerProvider != null;
    this.mainSchedulerProvider = mainSchedulerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert memberStoreProvider != null;
    this.memberStoreProvider = memberStoreProvider;
    assert observeMyMemberDetailsProvider != null;
    this.observeMyMemberDetailsProvider = observeMyMemberDetailsProvider;
    assert observeAllCirclesObservableProvider != null;
    this.observeAllCirclesObservableProvider = observeAllCirclesObservableProvider;
    assert navigatorProvider != null;
    this.navigatorProvider = navigatorProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public Object get() {
		// Returns the router typed as Object because this class implements Factory without a type
		// argument.
		return this.provideRouter();
	}

  /**
   * Reads every provider afresh, in the order the module method declares its parameters, and fails
   * with a NullPointerException if the module returns null.
   */
  public DeleteAccountRouter provideRouter() {
    return Preconditions.checkNotNull(
        module.provideRouter(
            applicationProvider.get(), 
            ioSchedulerProvider.get(), 
            mainSchedulerProvider.get(), 
            presenterProvider.get(), 
            memberStoreProvider.get(), 
            observeMyMemberDetailsProvider.get(), 
            observeAllCirclesObservableProvider.get(), 
            navigatorProvider.get(), 
            analyticsProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creation point taking the same arguments as the constructor, in the same order.
   */
  public static Factory<DeleteAccountRouter> create(
      DeleteAccountModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<DeleteAccountPresenter> presenterProvider,
      Provider<MemberStore> memberStoreProvider,
      Provider<Flowable<MemberEntity>> observeMyMemberDetailsProvider,
      Provider<Flowable<List<CircleEntity>>> observeAllCirclesObservableProvider,
      Provider<EventBus> navigatorProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    return new DeleteAccountModule_ProvideRouterFactory(
        module, 
        applicationProvider, 
        ioSchedulerProvider, 
        mainSchedulerProvider, 
        presenterProvider, 
        memberStoreProvider, 
        observeMyMemberDetailsProvider, 
        observeAllCirclesObservableProvider, 
        navigatorProvider, 
        analyticsProvider);
  }
}
