/*
 * Factory that supplies ProfileDetailPresenter by calling ProfileDetailModule.providePresenter on
 * every get, so each request yields a new presenter.
 */
package com.miritec.koko.pillar_child.profile_detail;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvidePresenterFactory implements Factory<ProfileDetailPresenter> {
  private final ProfileDetailModule module;

  public ProvidePresenterFactory(ProfileDetailModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ProfileDetailPresenter get() {
    // A null from the module throws with the given message instead of being returned.
    return Preconditions.checkNotNull(
        module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProfileDetailPresenter> create(ProfileDetailModule module) {
    return new ProvidePresenterFactory(module);
  }
}
