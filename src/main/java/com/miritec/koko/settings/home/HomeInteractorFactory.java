/*
 * Supplies HomeInteractor instances by delegating to HomeModule.provideInteractor, which builds a
 * new one on every call.
 */
package com.miritec.koko.settings.home;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HomeInteractorFactory implements Factory<HomeInteractor> {
  private final HomeModule module;

  public HomeInteractorFactory(HomeModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public HomeInteractor get() {
    return provideInteractor();
  }

  public static Factory<HomeInteractor> create(HomeModule module) {
    return new HomeInteractorFactory(module);
  }

  /**
   * checkNotNull turns a null from the module into a NullPointerException carrying the given
   * message.
   */
  public HomeInteractor provideInteractor() {
    return Preconditions.checkNotNull(
        module.provideInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
