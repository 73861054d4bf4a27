/*
 * Dagger factory that exposes the module's menu-item stream as an Observable. Each get calls the
 * module, which returns its one cached subject.
 */
package com.miritec.koko.settings.change_password;

import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;

public final class ChangePasswordModuleMenuItemObservableFactory implements Factory<Observable<MenuItem>> {
  private final ChangePasswordModule module;

  @Override
  public Observable<MenuItem> get() {
    return provideMenuItemObservable();
  }

  public ChangePasswordModuleMenuItemObservableFactory(ChangePasswordModule module) {
    assert module != null;
    this.module = module;
  }

  public Observable<MenuItem> provideMenuItemObservable() {
    // checkNotNull throws a NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(module.provideMenuItemObservable(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Observable<MenuItem>> create(ChangePasswordModule module) {
    return new ChangePasswordModuleMenuItemObservableFactory(module);
  }
}
