/*
 * Dagger Factory that asks AddHomeFueModule for a new presenter on each get call and throws a
 * NullPointerException if the module returns null.
 */
package com.miritec.koko.places.add_home_fue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AddHomeFueModule_ProvidePresenterFactory implements Factory<AddHomeFuePresenter2<AddHomeFueView2>> {
  private final AddHomeFueModule module;

  public AddHomeFueModule_ProvidePresenterFactory(AddHomeFueModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public AddHomeFuePresenter2<AddHomeFueView2> get() {  
    return Preconditions.checkNotNull(
        module.createPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static alternative to the constructor, taking the same module.
   */
  public static Factory<AddHomeFuePresenter2<AddHomeFueView2>> create(AddHomeFueModule module) {  
    return new AddHomeFueModule_ProvidePresenterFactory(module);
  }
}
