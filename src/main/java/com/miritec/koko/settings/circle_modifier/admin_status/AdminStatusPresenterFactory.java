/*
 * Returns the presenter held by AdminStatusModule instead of creating one. It therefore only works
 * after provideInteractor has run; before that, getPresenter is null and checkNotNull throws.
 */
package com.miritec.koko.settings.circle_modifier.admin_status;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AdminStatusPresenterFactory implements Factory<AdminStatusPresenter> {
  private final AdminStatusModule module;

  public AdminStatusPresenterFactory(AdminStatusModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public AdminStatusPresenter get() {  
    return Preconditions.checkNotNull(module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AdminStatusPresenter> create(AdminStatusModule module) {  
    return new AdminStatusPresenterFactory(module); 
  }
}
