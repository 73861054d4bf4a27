/*
 * Dagger factory that builds a SafetyDashboardPresenter. The constructor stores one provider per
 * dependency. Each get() asks every provider for a value, calls the presenter's package-visible
 * constructor with those values, and then runs the members injector on the new instance. create is
 * a static shorthand for the constructor.
 */
package com.miritec.koko.safety_dashboard;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class SafetyDashboardPresenterFactory implements Factory<SafetyDashboardPresenter> {
  /**
   * Applied to each new presenter after construction to fill any injected members.
   */
  private final MembersInjector<SafetyDashboardPresenter> membersInjector;

  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  private final Provider<Application> applicationProvider;

  private final Provider<SafetyDashboardPresenter2<SafetyDashboardView2>> viewProvider;

  private final Provider<Observable<CircleEntity>> circleStreamProvider;

  private final Provider<Flowable<MemberEntity>> memberSourceProvider;

  /**
   * Supplies the cell binder from the presenter package that the dashboard presenter rebinds on
   * alert taps.
   */
  private final Provider<com.miritec.koko.safety_dashboard.presenter.SafetyDashboardPresenter> cellSelectorProvider;

  /**
   * Subject that the presenter feeds with checkout requests from its trial dialog.
   */
  private final Provider<PublishSubject<PremiumCheckout>> premiumSubjectProvider;

  /**
   * Flags stream that the presenter subscribes to twice in each onStart, once for cells and once
   * for tab selection.
   */
  private final Provider<Observable<FeatureFlags>> featuresStreamProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  private final Provider<EventBus> core360DispatcherProvider;

  private final Provider<InAppMessenger> eventTrackerProvider;

  private final Provider<PremiumInAppBillingManager> billingManagerProvider;

  public SafetyDashboardPresenterFactory(
      MembersInjector<SafetyDashboardPresenter> membersInjector,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider,
      Provider<Application> applicationProvider,
      Provider<SafetyDashboardPresenter2<SafetyDashboardView2>> viewProvider,
      Provider<Observable<CircleEntity>> circleStreamProvider,
      Provider<Flowable<MemberEntity>> memberSourceProvider,
      Provider<com.miritec.koko.safety_dashboard.presenter.SafetyDashboardPresenter> cellSelectorProvider,
      Provider<PublishSubject<PremiumCheckout>> premiumSubjectProvider,
      Provider<Observable<FeatureFlags>> featuresStreamProvider,
      Provider<AnalyticsTracker> analyticsProvider,
      Provider<EventBus> core360DispatcherProvider,
      Provider<InAppMessenger> eventTrackerProvider,
      Provider<PremiumInAppBillingManager> billingManagerProvider) {
    // These checks reject null providers only when Java assertions are enabled; otherwise a null
    // provider first fails as a NullPointerException in get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert uiSchedulerProvider != null;
    this.uiSchedulerProvider = uiSchedulerProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
    assert circleStreamProvider != null;
    this.circleStreamProvider = circleStreamProvider;
    assert memberSourceProvider != null;
    this.memberSourceProvider = memberSourceProvider;
    assert cellSelectorProvider != null;
    this.cellSelectorProvider = cellSelectorProvider;
    assert premiumSubjectProvider != null;
    this.premiumSubjectProvider = premiumSubjectProvider;
    assert featuresStreamProvider != null;
    this.featuresStreamProvider = featuresStreamProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert core360DispatcherProvider != null;
    this.core360DispatcherProvider = core360DispatcherProvider;
    assert eventTrackerProvider != null;
    this.eventTrackerProvider = eventTrackerProvider;
    assert billingManagerProvider != null;
    this.billingManagerProvider = billingManagerProvider;
  }

  @Override
  public SafetyDashboardPresenter get() {
    // Values are fetched in the constructor's parameter order. The circle stream is passed whole,
    // and the presenter splits it into id and premium tag streams.
    return MembersInjectors.injectMembers(
        membersInjector,
        new SafetyDashboardPresenter(
            ioSchedulerProvider.get(),
            uiSchedulerProvider.get(),
            applicationProvider.get(),
            viewProvider.get(),
            circleStreamProvider.get(),
            memberSourceProvider.get(),
            cellSelectorProvider.get(),
            premiumSubjectProvider.get(),
            featuresStreamProvider.get(),
            analyticsProvider.get(),
            core360DispatcherProvider.get(),
            eventTrackerProvider.get(),
            billingManagerProvider.get()));
  }

  /**
   * Same as the constructor: it stores the providers and builds nothing until get() is called.
   */
  public static Factory<SafetyDashboardPresenter> create(
      MembersInjector<SafetyDashboardPresenter> membersInjector,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider,
      Provider<Application> applicationProvider,
      Provider<SafetyDashboardPresenter2<SafetyDashboardView2>> viewProvider,
      Provider<Observable<CircleEntity>> circleStreamProvider,
      Provider<Flowable<MemberEntity>> memberSourceProvider,
      Provider<com.miritec.koko.safety_dashboard.presenter.SafetyDashboardPresenter> cellSelectorProvider,
      Provider<PublishSubject<PremiumCheckout>> premiumSubjectProvider,
      Provider<Observable<FeatureFlags>> featuresStreamProvider,
      Provider<AnalyticsTracker> analyticsProvider,
      Provider<EventBus> core360DispatcherProvider,
      Provider<InAppMessenger> eventTrackerProvider,
      Provider<PremiumInAppBillingManager> billingManagerProvider) {
    return new SafetyDashboardPresenterFactory(
        membersInjector,
        ioSchedulerProvider,
        uiSchedulerProvider,
        applicationProvider,
        viewProvider,
        circleStreamProvider,
        memberSourceProvider,
        cellSelectorProvider,
        premiumSubjectProvider,
        featuresStreamProvider,
        analyticsProvider,
        core360DispatcherProvider,
        eventTrackerProvider,
        billingManagerProvider);
  }
}
