/*
 * Supplies the module's shared menu-click subject. The module creates it lazily and reuses it, so
 * every get on one module returns the same PublishSubject; a null result throws a
 * NullPointerException.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members;

import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

public final class DCMModule_ProvideMenuItemSubjectFactory implements Factory<PublishSubject<MenuItem>> {
  private final DCMModule module;

  public DCMModule_ProvideMenuItemSubjectFactory(DCMModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PublishSubject<MenuItem> get() {
    return Preconditions.checkNotNull(module.provideMenuItemSubject(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PublishSubject<MenuItem>> create(DCMModule module) {
    return new DCMModule_ProvideMenuItemSubjectFactory(module);
  }
}
