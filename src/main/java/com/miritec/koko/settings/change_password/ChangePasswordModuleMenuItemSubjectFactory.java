/*
 * Dagger factory that exposes the module's cached menu-item PublishSubject, the same object the
 * observable factory hands out.
 */
package com.miritec.koko.settings.change_password;

import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

public final class ChangePasswordModuleMenuItemSubjectFactory implements Factory<PublishSubject<MenuItem>> {
  private final ChangePasswordModule module;

  @Override
  public PublishSubject<MenuItem> get() {
    return provideMenuItemSubject();
  }

  public ChangePasswordModuleMenuItemSubjectFactory(ChangePasswordModule module) {
    assert module != null;
    this.module = module;
  }

  public PublishSubject<MenuItem> provideMenuItemSubject() {
    // A null from the module fails here with a NullPointerException and is never injected.
    return Preconditions.checkNotNull(module.provideMenuItemSubject(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PublishSubject<MenuItem>> create(ChangePasswordModule module) {
    return new ChangePasswordModuleMenuItemSubjectFactory(module);
  }
}
