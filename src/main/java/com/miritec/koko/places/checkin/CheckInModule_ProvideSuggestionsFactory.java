/*
 * Supplies a CheckInSuggestionScreen by reading one value from each of six providers and passing
 * them to CheckInModule.createSuggestions. Each get builds a new suggestion presenter and screen,
 * and replaces the presenter stored in the module.
 */
package com.miritec.koko.places.checkin;

import android.app.Application;
import android.content.Context;

import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.places.checkin.suggestions.CheckInSuggestionScreen;
import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class CheckInModule_ProvideSuggestionsFactory implements Factory<CheckInSuggestionScreen> {
  private final CheckInModule module;

  private final Provider<Application> applicationProvider;

  /**
   * The first scheduler becomes createSuggestions' x argument and the second its y, passed to
   * CheckInSuggestionPresenter in that order.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  /**
   * The circle stream is passed unchanged to CheckInSuggestionPresenter as its c argument.
   */
  private final Provider<Observable<CircleEntity>> circleEntitiesProvider;

  private final Provider<Context> contextProvider;

  /**
   * This factory takes KokoNetworkApi, whereas the interactor factory takes KokoPlatform.
   */
  private final Provider<KokoNetworkApi> apiProvider;

  public CheckInModule_ProvideSuggestionsFactory(
      CheckInModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Observable<CircleEntity>> circleEntitiesProvider,
      Provider<Context> contextProvider,
      Provider<KokoNetworkApi> apiProvider) {
    // These asserts run only when assertions are enabled; with them off, a null provider fails
    // later in get.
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
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  @Override
  public CheckInSuggestionScreen get() {  return provideSuggestions();  }

  public CheckInSuggestionScreen provideSuggestions() {
    // Argument order matches createSuggestions: application, both schedulers, circle stream,
    // context, api. A null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.createSuggestions(applicationProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), circleEntitiesProvider.get(), contextProvider.get(), apiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CheckInSuggestionScreen> create(
      CheckInModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Observable<CircleEntity>> circleEntitiesProvider,
      Provider<Context> contextProvider,
      Provider<KokoNetworkApi> apiProvider) {
    return new CheckInModule_ProvideSuggestionsFactory(module, applicationProvider, subscribeSchedulerProvider, observeSchedulerProvider, circleEntitiesProvider, contextProvider, apiProvider);
  }
}
