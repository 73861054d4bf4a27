/*
 * Supplies a presenter from the module's providePresenter. That method builds a new IntroPresenter
 * on every call, so each get here returns a distinct instance, checked for null before it is
 * returned.
 */
package com.miritec.koko.logged_in.onboarding.circles.intro;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class IntroModule_ProvidePresenterFactory implements Factory<IntroPresenter> {
  private final IntroModule module;

  @Override
  public IntroPresenter get() {
    return providePresenter();
  }

  public IntroModule_ProvidePresenterFactory(IntroModule module) {
    assert module != null;
    this.module = module;
  }

  public IntroPresenter providePresenter() {
    return Preconditions.checkNotNull(
        module.providePresenter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IntroPresenter> create(IntroModule module) {
    return new IntroModule_ProvidePresenterFactory(module);
  }
}
