/*
 * Adapts CreatorRelationModule.providePresenter to a Dagger Factory, so each get call yields a new
 * presenter.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.creator_relation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CreatorRelationModule_ProvidePresenterFactory implements Factory<CreatorRelationPresenter> {
  private final CreatorRelationModule module;

  public CreatorRelationModule_ProvidePresenterFactory(CreatorRelationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CreatorRelationPresenter get() {
    // providePresenter always returns a new object, so this check cannot fail with the module as
    // written.
    return Preconditions.checkNotNull(
        module.providePresenter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CreatorRelationPresenter> create(CreatorRelationModule module) {
    return new CreatorRelationModule_ProvidePresenterFactory(module);
  }
}
