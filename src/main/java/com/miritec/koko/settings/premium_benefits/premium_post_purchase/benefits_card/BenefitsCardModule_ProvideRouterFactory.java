/*
 * Supplies BenefitsCardRouter instances by pulling one value from each of eight providers and
 * passing them to BenefitsCardModule.provideRouter. It holds the module plus the providers. The
 * create method and the constructor only store them, and all the work happens in get. Each get
 * call runs provideRouter afresh, so it builds a new presenter and router and overwrites the
 * module's presenter field.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class BenefitsCardModule_ProvideRouterFactory implements Factory<BenefitsCardRouter> {
  private final BenefitsCardModule module;
  private final Provider<Application> applicationProvider;
  /**
   * This provider's value is passed as provideRouter's computeScheduler argument, the first of the
   * two Scheduler parameters.
   */
  private final Provider<Scheduler> ioSchedulerProvider;
  private final Provider<Scheduler> mainSchedulerProvider;
  /**
   * Supplies the circle stream; the presenter later takes only its first element.
   */
  private final Provider<Observable<CircleEntity>> circleProvider;
  private final Provider<Flowable<MemberEntity>> memberProvider;
  private final Provider<EventBus> launcherProvider;
  private final Provider<Context> contextProvider;
  private final Provider<AnalyticsTracker> trackerProvider;

  public BenefitsCardModule_ProvideRouterFactory(BenefitsCardModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<Observable<CircleEntity>> circleProvider,
      Provider<Flowable<MemberEntity>> memberProvider,
      Provider<EventBus> launcherProvider,
      Provider<Context> contextProvider,
      Provider<AnalyticsTracker> trackerProvider) {
    // Each assert runs only when Java assertions are enabled; without them, null providers are
    // accepted and fail only when get dereferences them.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert mainSchedulerProvider != null;
    this.mainSchedulerProvider = mainSchedulerProvider;
    assert circleProvider != null;
    this.circleProvider = circleProvider;
    assert memberProvider != null;
    this.memberProvider = memberProvider;
    assert launcherProvider != null;
    this.launcherProvider = launcherProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public BenefitsCardRouter get() {  
    // Providers are read in parameter order; a null router from provideRouter makes checkNotNull
    // throw a NullPointerException with the message below instead of returning it.
    return Preconditions.checkNotNull(
        module.provideRouter(applicationProvider.get(), ioSchedulerProvider.get(), mainSchedulerProvider.get(), circleProvider.get(), memberProvider.get(), launcherProvider.get(), contextProvider.get(), trackerProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as calling the constructor with the same nine arguments.
   */
  public static Factory<BenefitsCardRouter> create(BenefitsCardModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<Observable<CircleEntity>> circleProvider,
      Provider<Flowable<MemberEntity>> memberProvider,
      Provider<EventBus> launcherProvider,
      Provider<Context> contextProvider,
      Provider<AnalyticsTracker> trackerProvider) {  
    return new BenefitsCardModule_ProvideRouterFactory(module, applicationProvider, ioSchedulerProvider, mainSchedulerProvider, circleProvider, memberProvider, launcherProvider, contextProvider, trackerProvider);
  }
}
