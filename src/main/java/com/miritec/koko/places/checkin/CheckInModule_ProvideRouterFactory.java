/*
 * Supplies a CheckInRouter from CheckInModule.createRouter, rejecting null.
 */
package com.miritec.koko.places.checkin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CheckInModule_ProvideRouterFactory implements Factory<CheckInRouter> {
  private final CheckInModule module;

  public CheckInModule_ProvideRouterFactory(CheckInModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CheckInRouter get() {  return provideRouter();  }

  /**
   * Each get calls createRouter, which builds a new router and overwrites the module's router
   * field.
   */
  public CheckInRouter provideRouter() {
    return Preconditions.checkNotNull(
        module.createRouter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CheckInRouter> create(CheckInModule module) {
    return new CheckInModule_ProvideRouterFactory(module);
  }
}
