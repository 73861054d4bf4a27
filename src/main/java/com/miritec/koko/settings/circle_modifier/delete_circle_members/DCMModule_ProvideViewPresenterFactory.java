/*
 * Creates a view presenter around the menu-click subject taken from its provider. Each get calls
 * the module again, which builds a new DCMViewPresenter every time, and a null result throws a
 * NullPointerException.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members;

import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class DCMModule_ProvideViewPresenterFactory implements Factory<DCMViewPresenter> {
  private final DCMModule module;
  /**
   * When this is the module's subject factory, the view presenter shares the subject that the
   * presenter's menu observable reads, so toolbar clicks reach DCMPresenter.
   */
  private final Provider<PublishSubject<MenuItem>> menuItemSubjectProvider;

  public DCMModule_ProvideViewPresenterFactory(
      DCMModule module, Provider<PublishSubject<MenuItem>> menuItemSubjectProvider) {
    assert module != null;
    this.module = module;
    assert menuItemSubjectProvider != null;
    this.menuItemSubjectProvider = menuItemSubjectProvider;
  }

  @Override
  public DCMViewPresenter get() {
    return Preconditions.checkNotNull(module.provideViewPresenter(menuItemSubjectProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DCMViewPresenter> create(
      DCMModule module, Provider<PublishSubject<MenuItem>> menuItemSubjectProvider) {
    return new DCMModule_ProvideViewPresenterFactory(module, menuItemSubjectProvider);
  }
}
