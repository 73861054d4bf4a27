/*
 * Adapts CreatorRelationModule.getInteractor to a Dagger Factory, returning the interactor the
 * module cached during provideRouter.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.creator_relation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CreatorRelationModule_ProvideInteractorFactory implements Factory<CreatorRelationInteractor> {
  private final CreatorRelationModule module;

  public CreatorRelationModule_ProvideInteractorFactory(CreatorRelationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CreatorRelationInteractor get() {
    // If the module's provideRouter has not run yet, getInteractor is null and checkNotNull throws
    // a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.getInteractor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CreatorRelationInteractor> create(CreatorRelationModule module) {
    return new CreatorRelationModule_ProvideInteractorFactory(module);
  }
}
