/*
 * Supplies SearchInputController instances through SearchInputModule.createViewHolder, which needs
 * no dependencies.
 */
package com.miritec.koko.places.search_input;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SearchInputModule_ProvideViewHolderFactory implements Factory<SearchInputController<SearchInputMvpView>> {

  private final SearchInputModule module;

  public SearchInputModule_ProvideViewHolderFactory(SearchInputModule module) {
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public SearchInputController<SearchInputMvpView> get() {
    return provideViewHolder();
  }

  /**
   * Each call yields a new controller, because createViewHolder always constructs one; the null
   * check only enforces the module's contract.
   */
  public SearchInputController<SearchInputMvpView> provideViewHolder() {
    return Preconditions.checkNotNull(
        module.createViewHolder(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SearchInputController<SearchInputMvpView>> create(SearchInputModule module) {
    return new SearchInputModule_ProvideViewHolderFactory(module);
  }
}
