/*
 * Supplies PremiumCardCell values to dependency injection by delegating to
 * PremiumCardSectionFactory.create. The constructor or the static create stores the module and
 * nine providers. Each get call asks every provider for a value in a fixed order and passes them
 * all to module.create. A null result from module.create becomes an exception rather than a return
 * value, so callers of get never receive null.
 */
package com.miritec.koko.pillar_home.premium_card_section;

import android.app.Application;
import android.content.Context;

import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class PremiumCardCellFactory implements Factory<PremiumCardCell> {
  private final PremiumCardSectionFactory module;

  private final Provider<Application> applicationProvider;

  /**
   * Both scheduler providers have the same type, so only their position tells them apart. Swapping
   * the constructor arguments still compiles but silently exchanges the subscribe and observe
   * schedulers.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Observable<CircleEntity>> circleEntitiesProvider;

  private final Provider<PublishSubject<PremiumCheckout>> eventSubjectProvider;

  private final Provider<Flowable<CirclePremiumState>> navigationProvider;

  private final Provider<Context> contextProvider;

  private final Provider<InAppMessenger> utilitiesProvider;

  private final Provider<PremiumInAppBillingManager> billingManagerProvider;

  public PremiumCardCellFactory(
      PremiumCardSectionFactory module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Observable<CircleEntity>> circleEntitiesProvider,
      Provider<PublishSubject<PremiumCheckout>> eventSubjectProvider,
      Provider<Flowable<CirclePremiumState>> navigationProvider,
      Provider<Context> contextProvider,
      Provider<InAppMessenger> utilitiesProvider,
      Provider<PremiumInAppBillingManager> billingManagerProvider) {
    // These asserts run only when the JVM has assertions enabled. Without them a null provider is
    // stored as is and only surfaces as a NullPointerException at the first get.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert circleEntitiesProvider != null;
    this.circleEntitiesProvider = circleEntitiesProvider;
    assert eventSubjectProvider != null;
    this.eventSubjectProvider = eventSubjectProvider;
    assert navigationProvider != null;
    this.navigationProvider = navigationProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert utilitiesProvider != null;
    this.utilitiesProvider = utilitiesProvider;
    assert billingManagerProvider != null;
    this.billingManagerProvider = billingManagerProvider;
  }

  @Override
  public PremiumCardCell get() {
    // Every provider is queried again on each call, so whether repeated calls see the same
    // instances depends on each provider's scope. checkNotNull throws a NullPointerException with
    // the given message if create returns null.
    return Preconditions.checkNotNull(
        module.create(
            applicationProvider.get(),
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            circleEntitiesProvider.get(),
            eventSubjectProvider.get(),
            navigationProvider.get(),
            contextProvider.get(),
            utilitiesProvider.get(),
            billingManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor. The arguments must follow the same order, including
   * subscribe scheduler before observe scheduler.
   */
  public static Factory<PremiumCardCell> create(
      PremiumCardSectionFactory module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Observable<CircleEntity>> circleEntitiesProvider,
      Provider<PublishSubject<PremiumCheckout>> eventSubjectProvider,
      Provider<Flowable<CirclePremiumState>> navigationProvider,
      Provider<Context> contextProvider,
      Provider<InAppMessenger> utilitiesProvider,
      Provider<PremiumInAppBillingManager> billingManagerProvider) {
    return new PremiumCardCellFactory(
        module,
        applicationProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        circleEntitiesProvider,
        eventSubjectProvider,
        navigationProvider,
        contextProvider,
        utilitiesProvider,
        billingManagerProvider);
  }
}
