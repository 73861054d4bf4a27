/*
 * Supplies the module's shared menu-click stream as an Observable. Each get asks the module, which
 * returns the same subject once it has been created, and a null result throws a
 * NullPointerException with the given message.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members;

import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;

public final class DCMModule_ProvideMenuItemObservableFactory implements Factory<Observable<MenuItem>> {
  private final DCMModule module;

  public DCMModule_ProvideMenuItemObservableFactory(DCMModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Observable<MenuItem> get() {
    return Preconditions.checkNotNull(module.provideMenuItemObservable(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Observable<MenuItem>> create(DCMModule module) {
    return new DCMModule_ProvideMenuItemObservableFactory(module);
  }
}
