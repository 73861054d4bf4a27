/*
 * Adapts PillarModule.providePresenter to a Dagger factory; get delegates to createPresenter, so
 * each call yields a fresh presenter, and a null result throws with the given message.
 */
package com.miritec.koko.pillardi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PillarModuleProvidePresenterFactory implements Factory {
  private final PillarModule module;

  @Override
  public Object get() {
    return createPresenter();
  }

  public PillarModuleProvidePresenterFactory(PillarModule module) {  
    // Checked only when Java assertions are enabled.
    assert module != null;
    this.module = module;
  }

  public PillarPresenter createPresenter() {  
    return Preconditions.checkNotNull(
        module.providePresenter(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PillarPresenter> create(PillarModule module) {  
    return new PillarModuleProvidePresenterFactory(module);
  }
}
