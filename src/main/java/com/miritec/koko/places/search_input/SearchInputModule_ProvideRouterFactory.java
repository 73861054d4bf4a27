/*
 * Supplies SearchInputRouter instances by fetching the application, a controller and an interactor
 * from providers and passing them to SearchInputModule.createRouter. Every get() repeats those
 * lookups, so each router receives whatever the providers return at that moment. The router's
 * constructor then binds that interactor to that controller.
 */
package com.miritec.koko.places.search_input;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SearchInputModule_ProvideRouterFactory implements Factory<SearchInputRouter> {

  private final SearchInputModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<SearchInputController<SearchInputMvpView>> viewHolderProvider;
  private final Provider<SearchInputInteractor<SearchInputRouter>> interactorProvider;

  public SearchInputModule_ProvideRouterFactory(
      SearchInputModule module,
      Provider<Application> applicationProvider,
      Provider<SearchInputController<com.miritec.koko.places.search_input.SearchInputMvpView>> viewHolderProvider,
      Provider<SearchInputInteractor<SearchInputRouter>> interactorProvider) {
    // The asserts guard only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert viewHolderProvider != null;
    this.viewHolderProvider = viewHolderProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public SearchInputRouter get() {
    return provideRouter();
  }

  public SearchInputRouter provideRouter() {
    // The application must implement AppComponent, because SearchInputRouter casts it. A null
    // router from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.createRouter(
            applicationProvider.get(), viewHolderProvider.get(), interactorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shorthand for the constructor.
   */
  public static Factory<SearchInputRouter> create(
      SearchInputModule module,
      Provider<Application> applicationProvider,
      Provider<SearchInputController<com.miritec.koko.places.search_input.SearchInputMvpView>> viewHolderProvider,
      Provider<SearchInputInteractor<SearchInputRouter>> interactorProvider) {
    return new SearchInputModule_ProvideRouterFactory(
        module, applicationProvider, viewHolderProvider, interactorProvider);
  }
}
