/*
 * Exposes the module's menu-item subject, typed as a plain Observable, for the interactor to
 * subscribe to. Because it is the same object as the subject the presenter holds, items pushed by
 * the view reach the interactor's save handling.
 */
package com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name;

import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;

public final class EditCircleNameModule_ProvideMenuItemsFactory implements Factory<Observable<MenuItem>> {
  private final EditCircleNameModule module;

  public EditCircleNameModule_ProvideMenuItemsFactory(EditCircleNameModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Observable<MenuItem> get() {
    return Preconditions.checkNotNull(
        module.getMenuItems(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Observable<MenuItem>> create(EditCircleNameModule module) {
    return new EditCircleNameModule_ProvideMenuItemsFactory(module);
  }
}
