/*
 * Supplies the interactor held by the module on each get call and creates nothing itself. If
 * createRouter has not run yet, the module returns null and checkNotNull throws a
 * NullPointerException with the given message.
 */
package com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EditCircleNameModule_ProvideInteractorFactory
    implements Factory<EditCircleNameInteractor> {
  private final EditCircleNameModule module;

  public EditCircleNameModule_ProvideInteractorFactory(EditCircleNameModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public EditCircleNameInteractor get() {
    return Preconditions.checkNotNull(
        module.getInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EditCircleNameInteractor> create(EditCircleNameModule module) {
    return new EditCircleNameModule_ProvideInteractorFactory(module);
  }
}
