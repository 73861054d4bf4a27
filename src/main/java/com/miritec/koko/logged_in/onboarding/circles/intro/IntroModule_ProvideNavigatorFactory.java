/*
 * Supplies the navigator stored in the module instead of constructing one. checkNotNull therefore
 * throws a NullPointerException if the module's provideInteractor has not yet run.
 */
package com.miritec.koko.logged_in.onboarding.circles.intro;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class IntroModule_ProvideNavigatorFactory implements Factory<IntroNavigator> {
  private final IntroModule module;

  @Override
  public IntroNavigator get() {
    return provideNavigator();
  }

  public IntroModule_ProvideNavigatorFactory(IntroModule module) {
    assert module != null;
    this.module = module;
  }

  public IntroNavigator provideNavigator() {
    return Preconditions.checkNotNull(
        module.getNavigator(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IntroNavigator> create(IntroModule module) {
    return new IntroModule_ProvideNavigatorFactory(module);
  }
}
