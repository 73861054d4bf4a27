/*
 * Supplies ProfileListRouter objects to Dagger by resolving each dependency through its Provider
 * and passing the values to ProfileListBuilder.buildRouter. The constructor and create only store
 * the builder and the eleven providers, and nothing is resolved until get is called. Every get
 * asks each provider once, in buildRouter's parameter order, and returns the new router the
 * builder makes, so this class keeps no router of its own.
 */
package com.miritec.koko.pillar_home.profile_list_section;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core.network.KokoV4NetworkApi;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.utilities.SelectionListener;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.MemberRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class ProfileListFactory implements Factory<ProfileListRouter> {
  private final ProfileListBuilder builder;

  private final Provider<Application> applicationProvider;

  /**
   * The io scheduler provider feeds buildRouter's subscribeScheduler slot and the main scheduler
   * provider feeds observeScheduler. Only the argument order in provideRouter ties them together,
   * so reordering it silently swaps the two.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<Observable<CircleEntity>> circlesProvider;

  private final Provider<MemberRepository> memberStoreProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  private final Provider<EventBus> actionDispatcherProvider;

  /**
   * Supplies the circleId argument, which the presenter uses when preparing the circle and when
   * mapping and building each member cell.
   */
  private final Provider<String> circleIdProvider;

  private final Provider<KokoV4NetworkApi> networkApiProvider;

  private final Provider<Context> contextProvider;

  /**
   * The presenter uses this value as onceFlags, keyed by its class's simple name, to send the
   * loading indicator only on a first start.
   */
  private final Provider<SelectionListener> preferencesProvider;

  public ProfileListFactory(ProfileListBuilder builder,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<Observable<CircleEntity>> circlesProvider,
      Provider<MemberRepository> memberStoreProvider,
      Provider<AnalyticsTracker> analyticsProvider,
      Provider<EventBus> actionDispatcherProvider,
      Provider<String> circleIdProvider,
      Provider<KokoV4NetworkApi> networkApiProvider,
      Provider<Context> contextProvider,
      Provider<SelectionListener> preferencesProvider) {  
    // These are Java assert statements, which run only when assertions are enabled. Otherwise a
    // null is stored and surfaces as a NullPointerException on the first get.
    assert builder != null;
    this.builder = builder;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert mainSchedulerProvider != null;
    this.mainSchedulerProvider = mainSchedulerProvider;
    assert circlesProvider != null;
    this.circlesProvider = circlesProvider;
    assert memberStoreProvider != null;
    this.memberStoreProvider = memberStoreProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert actionDispatcherProvider != null;
    this.actionDispatcherProvider = actionDispatcherProvider;
    assert circleIdProvider != null;
    this.circleIdProvider = circleIdProvider;
    assert networkApiProvider != null;
    this.networkApiProvider = networkApiProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public ProfileListRouter get() {  
    // Delegates to provideRouter, so each injection builds a new presenter and router.
    return provideRouter();
  }

  public ProfileListRouter provideRouter() {  
    // Preconditions.checkNotNull throws NullPointerException with this message if buildRouter
    // returns null; the shown buildRouter always returns a newly built router.
    return Preconditions.checkNotNull(
        builder.buildRouter(applicationProvider.get(), ioSchedulerProvider.get(), mainSchedulerProvider.get(), circlesProvider.get(), memberStoreProvider.get(), analyticsProvider.get(), actionDispatcherProvider.get(), circleIdProvider.get(), networkApiProvider.get(), contextProvider.get(), preferencesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor that returns the factory typed as Factory, taking the
   * same arguments and applying the same assertions.
   */
  public static Factory<ProfileListRouter> create(ProfileListBuilder builder,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<Observable<CircleEntity>> circlesProvider,
      Provider<MemberRepository> memberStoreProvider,
      Provider<AnalyticsTracker> analyticsProvider,
      Provider<EventBus> actionDispatcherProvider,
      Provider<String> circleIdProvider,
      Provider<KokoV4NetworkApi> networkApiProvider,
      Provider<Context> contextProvider,
      Provider<SelectionListener> preferencesProvider) {  
    return new ProfileListFactory(builder, applicationProvider, ioSchedulerProvider, mainSchedulerProvider, circlesProvider, memberStoreProvider, analyticsProvider, actionDispatcherProvider, circleIdProvider, networkApiProvider, contextProvider, preferencesProvider);
  }
}
