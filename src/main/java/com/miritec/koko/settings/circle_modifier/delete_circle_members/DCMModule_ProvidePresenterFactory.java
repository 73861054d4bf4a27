/*
 * Supplies the presenter that the module stored while building a screen presenter; a get made
 * before that happens finds null and throws a NullPointerException with the given message.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DCMModule_ProvidePresenterFactory implements Factory<DCMPresenter> {
  private final DCMModule module;

  public DCMModule_ProvidePresenterFactory(DCMModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public DCMPresenter get() {
    return Preconditions.checkNotNull(module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DCMPresenter> create(DCMModule module) {
    return new DCMModule_ProvidePresenterFactory(module);
  }
}
