/*
 * Supplies presenters by calling NameCirclePresenter's module method, which builds a new
 * NameCirclePresenter on each call.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.name_circle;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NameCirclePresenter_Factory implements Factory<NameCirclePresenter> {
  private final NameCircleModule module;

  public NameCirclePresenter_Factory(NameCircleModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public NameCirclePresenter get() {
    // Each get returns a distinct presenter, whereas the module hands back the same stored
    // interactor until provideRouter runs again.
    return Preconditions.checkNotNull(
        module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NameCirclePresenter> create(NameCircleModule module) {
    return new NameCirclePresenter_Factory(module);
  }
}
