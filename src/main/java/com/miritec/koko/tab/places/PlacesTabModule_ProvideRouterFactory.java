/*
 * Factory that builds a PlacesTabRouter by reading all seven providers and passing their values to
 * the module's provideRouter. The providers are read again on every get(), so each call makes a
 * new router and presenter and sets that presenter on the controller it received. A null return is
 * rejected by checkNotNull with the message shown.
 */
package com.miritec.koko.tab.places;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class PlacesTabModule_ProvideRouterFactory
    implements Factory<PlacesTabRouter> {
  private final PlacesTabModule module;

  private final Provider<Application> applicationProvider;

  /**
   * The two scheduler providers share a type and differ only by position: the first becomes the
   * presenter's subscribe scheduler and the second its observe scheduler, so swapping them at
   * construction swaps the threads without any error.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  /**
   * The controller this yields is given the new presenter; the view built by PlacesTabBuilder only
   * reaches that presenter if both receive the same controller instance.
   */
  private final Provider<PlacesTabController> controllerProvider;

  private final Provider<EventBus> sessionProvider;

  /**
   * Its observable is subscribed by the presenter in onCreate, not here.
   */
  private final Provider<Observable<CircleEntity>> circleProvider;

  private final Provider<PublishSubject<PremiumCheckout>> premiumSubjectProvider;

  public PlacesTabModule_ProvideRouterFactory(
      PlacesTabModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<PlacesTabController> controllerProvider,
      Provider<EventBus> sessionProvider,
      Provider<Observable<CircleEntity>> circleProvider,
      Provider<PublishSubject<PremiumCheckout>> premiumSubjectProvider) {
    // Asserts run only with JVM assertions enabled.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert controllerProvider != null;
    this.controllerProvider = controllerProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert circleProvider != null;
    this.circleProvider = circleProvider;
    assert premiumSubjectProvider != null;
    this.premiumSubjectProvider = premiumSubjectProvider;
  }

  @Override
  public PlacesTabRouter get() {
    return provideRouter();
  }

  public PlacesTabRouter provideRouter() {
    // Provider values are read in parameter order on each call.
    return Preconditions.checkNotNull(
        module.provideRouter(
            applicationProvider.get(),
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            controllerProvider.get(),
            sessionProvider.get(),
            circleProvider.get(),
            premiumSubjectProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor, taking the same arguments in the same order.
   */
  public static Factory<PlacesTabRouter> create(
      PlacesTabModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<PlacesTabController> controllerProvider,
      Provider<EventBus> sessionProvider,
      Provider<Observable<CircleEntity>> circleProvider,
      Provider<PublishSubject<PremiumCheckout>> premiumSubjectProvider) {
    return new PlacesTabModule_ProvideRouterFactory(
        module,
        applicationProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        controllerProvider,
        sessionProvider,
        circleProvider,
        premiumSubjectProvider);
  }
}
