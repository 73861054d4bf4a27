/*
 * Supplies the CodeModule's stored interactor on each get, without building a new one.
 */
package com.miritec.koko.logged_in.onboarding.circles.code;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CodeModule_ProvideInteractorFactory implements Factory<CodeInteractor> {
  private final CodeModule module;

  public CodeModule_ProvideInteractorFactory(CodeModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CodeInteractor get() {  
    // Throws NullPointerException with this message if provideRouter has not yet run on the same
    // module, since only that method sets the interactor.
    return Preconditions.checkNotNull(
        module.getInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CodeInteractor> create(CodeModule module) {  
    return new CodeModule_ProvideInteractorFactory(module);
  }
}
