/*
 * Supplies the suggestion list item by calling PlaceNameModule.createSuggestionsPresenter with a
 * fresh value from each of five providers. Every get call builds a new
 * PlaceNameSuggestionPresenter, stores it on the module and wraps it in a new
 * PlaceNameSuggestionItem. A null result is turned into a NullPointerException with a fixed
 * message.
 */
package com.miritec.koko.places.add.naming;

import android.app.Application;

import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.places.add.naming.suggestions.PlaceNameSuggestionItem;
import com.miritec.model_store.base.localstore.PlaceEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;

import java.util.List;

import javax.inject.Provider;

public final class PlaceNameModule_ProvideSuggestionsPresenterFactory
        implements Factory<PlaceNameSuggestionItem> {
  @SuppressWarnings("NullableProblems")
  private final PlaceNameModule module;

  @SuppressWarnings("NullableProblems")
  private final Provider<Application> applicationProvider;

  @SuppressWarnings("NullableProblems")
  private final Provider<Scheduler> subscribeSchedulerProvider;

  @SuppressWarnings("NullableProblems")
  private final Provider<Scheduler> observeSchedulerProvider;

  /**
   * The store stream of place entity lists is passed on to the suggestion presenter unchanged.
   */
  @SuppressWarnings("NullableProblems")
  private final Provider<Flowable<List<PlaceEntity>>> suggestionsStoreProvider;

  /**
   * Filled from the constructor's kokoNetworkApi parameter.
   */
  @SuppressWarnings("NullableProblems")
  private final Provider<KokoNetworkApi> apiProvider;


  public PlaceNameModule_ProvideSuggestionsPresenterFactory(
          PlaceNameModule module,
          Provider<Application> applicationProvider,
          Provider<Scheduler> subscribeSchedulerProvider,
          Provider<Scheduler> observeSchedulerProvider,
          Provider<Flowable<List<PlaceEntity>>> suggestionsStoreProvider,
          Provider<KokoNetworkApi> kokoNetworkApi) {
    // The asserts run only with assertions enabled; otherwise a null provider is stored and fails
    // on the first get call.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert suggestionsStoreProvider != null;
    this.suggestionsStoreProvider = suggestionsStoreProvider;
    assert kokoNetworkApi != null;
    this.apiProvider = kokoNetworkApi;
  }

  @Override
  public PlaceNameSuggestionItem get() {
    return provideSuggestionsPresenter();
  }

  public PlaceNameSuggestionItem provideSuggestionsPresenter() {
    // Provider order must match createSuggestionsPresenter's parameters: application, subscribe
    // scheduler, observe scheduler, suggestions store, network API. Swapping the two scheduler
    // providers would still compile but exchange the threads used for subscribing and observing.
    return Preconditions.checkNotNull(
            module.createSuggestionsPresenter(
                    applicationProvider.get(),
                    subscribeSchedulerProvider.get(),
                    observeSchedulerProvider.get(),
                    suggestionsStoreProvider.get(),
                    apiProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Takes the same arguments as the constructor, in the same order, and only forwards them.
   */
  public static Factory<PlaceNameSuggestionItem> create(
          PlaceNameModule module,
          Provider<Application> applicationProvider,
          Provider<Scheduler> subscribeSchedulerProvider,
          Provider<Scheduler> observeSchedulerProvider,
          Provider<Flowable<List<PlaceEntity>>> suggestionsStoreProvider,
          Provider<KokoNetworkApi> kokoNetworkApi){
    return new PlaceNameModule_ProvideSuggestionsPresenterFactory(
            module,
            applicationProvider,
            subscribeSchedulerProvider,
            observeSchedulerProvider,
            suggestionsStoreProvider,
            kokoNetworkApi);
  }
}
