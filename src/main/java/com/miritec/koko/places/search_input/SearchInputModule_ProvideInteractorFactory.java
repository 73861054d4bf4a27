/*
 * Supplies SearchInputInteractor instances to Dagger. It pulls two schedulers and a controller
 * from its providers and hands them to SearchInputModule.createInteractor. Each get() repeats the
 * whole lookup, and createInteractor always constructs a new object, so every call yields a
 * distinct interactor.
 */
package com.miritec.koko.places.search_input;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class SearchInputModule_ProvideInteractorFactory
    implements Factory<SearchInputInteractor<SearchInputRouter>> {

  private final SearchInputModule module;
  private final Provider<Scheduler>
      uiSchedulerProvider;
  private final Provider<Scheduler>
      ioSchedulerProvider;
  private final Provider<SearchInputController<SearchInputMvpView>> viewHolderProvider;

  public SearchInputModule_ProvideInteractorFactory(
      SearchInputModule module,
      Provider<Scheduler> uiSchedulerProvider,
      Provider<io.reactivex.Scheduler> ioSchedulerProvider,
      Provider<SearchInputController<SearchInputMvpView>> viewHolderProvider) {
    // These asserts are active only with JVM assertions enabled; without them, a null argument
    // surfaces on first use.
    assert module != null;
    this.module = module;
    assert uiSchedulerProvider != null;
    this.uiSchedulerProvider = uiSchedulerProvider;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert viewHolderProvider != null;
    this.viewHolderProvider = viewHolderProvider;
  }

  @Override
  public SearchInputInteractor<SearchInputRouter> get() {
    return provideInteractor();
  }

  public SearchInputInteractor<SearchInputRouter> provideInteractor() {
    // Arguments are fetched in parameter order: ui scheduler, then io scheduler, then controller.
    // A null result from the module becomes a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.createInteractor(
            uiSchedulerProvider.get(), ioSchedulerProvider.get(), viewHolderProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point, equivalent to calling the constructor.
   */
  public static Factory<SearchInputInteractor<SearchInputRouter>> create(
      SearchInputModule module,
      Provider<Scheduler> uiSchedulerProvider,
      Provider<io.reactivex.Scheduler> ioSchedulerProvider,
      Provider<SearchInputController<SearchInputMvpView>> viewHolderProvider) {
    return new SearchInputModule_ProvideInteractorFactory(
        module, uiSchedulerProvider, ioSchedulerProvider, viewHolderProvider);
  }
}
