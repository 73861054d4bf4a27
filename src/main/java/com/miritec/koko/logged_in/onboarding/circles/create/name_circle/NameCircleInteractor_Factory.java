/*
 * Supplies the NameCircleInteractor that NameCircleModule stored while building the router,
 * instead of building a new one.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.name_circle;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NameCircleInteractor_Factory implements Factory<NameCircleInteractor> {
  private final NameCircleModule module;

  public NameCircleInteractor_Factory(NameCircleModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public NameCircleInteractor get() {
    // provideInteractor returns null until provideRouter has run, and in that case this throws
    // NullPointerException, so the router must be requested first.
    return Preconditions.checkNotNull(
        module.provideInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NameCircleInteractor> create(NameCircleModule module) {
    return new NameCircleInteractor_Factory(module);
  }
}
