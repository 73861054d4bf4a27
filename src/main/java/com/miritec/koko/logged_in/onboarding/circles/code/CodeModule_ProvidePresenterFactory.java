/*
 * Supplies a presenter by calling CodeModule.providePresenter, so each get returns a newly built
 * CodePresenter.
 */
package com.miritec.koko.logged_in.onboarding.circles.code;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CodeModule_ProvidePresenterFactory implements Factory<CodePresenter> {
  private final CodeModule module;

  public CodeModule_ProvidePresenterFactory(CodeModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CodePresenter get() {  
    // The checkNotNull guard cannot fire here, because providePresenter always returns a new
    // object.
    return Preconditions.checkNotNull(
        module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CodePresenter> create(CodeModule module) {  
    return new CodeModule_ProvidePresenterFactory(module);
  }
}
