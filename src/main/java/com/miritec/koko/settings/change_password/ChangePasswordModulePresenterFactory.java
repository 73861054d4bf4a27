/*
 * Dagger factory that builds a ChangePasswordPresenter2 from the module, taking the menu-item
 * subject from its provider on each get.
 */
package com.miritec.koko.settings.change_password;

import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class ChangePasswordModulePresenterFactory implements Factory<ChangePasswordPresenter2> {
  private final ChangePasswordModule module;
  private final Provider<PublishSubject<MenuItem>> menuItemSubjectProvider;

  @Override
  public ChangePasswordPresenter2 get() {
    return providePresenter();
  }

  public ChangePasswordModulePresenterFactory(ChangePasswordModule module,
      Provider<PublishSubject<MenuItem>> menuItemSubjectProvider) {
    assert module != null;
    this.module = module;
    assert menuItemSubjectProvider != null;
    this.menuItemSubjectProvider = menuItemSubjectProvider;
  }

  public ChangePasswordPresenter2 providePresenter() {
    // module.providePresenter constructs a new presenter on every call, so each get returns a
    // distinct object. A null result throws a NullPointerException with this message.
    return Preconditions.checkNotNull(module.providePresenter(menuItemSubjectProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ChangePasswordPresenter2> create(ChangePasswordModule module,
      Provider<PublishSubject<MenuItem>> menuItemSubjectProvider) {
    return new ChangePasswordModulePresenterFactory(module, menuItemSubjectProvider);
  }
}
