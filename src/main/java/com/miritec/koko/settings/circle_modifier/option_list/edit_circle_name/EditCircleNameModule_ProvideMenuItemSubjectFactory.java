/*
 * Hands out the module's single menu-item PublishSubject on every get call, so all callers share
 * one instance. That instance is what createPresenter receives, and it is the same object the
 * menu-items provider exposes as an Observable.
 */
package com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name;

import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

public final class EditCircleNameModule_ProvideMenuItemSubjectFactory
    implements Factory<PublishSubject<MenuItem>> {
  private final EditCircleNameModule module;

  public EditCircleNameModule_ProvideMenuItemSubjectFactory(EditCircleNameModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PublishSubject<MenuItem> get() {
    return Preconditions.checkNotNull(
        module.getMenuItemSubject(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PublishSubject<MenuItem>> create(EditCircleNameModule module) {
    return new EditCircleNameModule_ProvideMenuItemSubjectFactory(module);
  }
}
