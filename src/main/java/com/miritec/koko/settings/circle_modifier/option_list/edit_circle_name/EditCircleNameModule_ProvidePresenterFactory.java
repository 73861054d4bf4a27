/*
 * Creates a presenter on each get call by passing the subject from menuItemSubjectProvider to the
 * module's createPresenter. The presenter is returned without an interactor; createRouter sets one
 * later.
 */
package com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name;

import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class EditCircleNameModule_ProvidePresenterFactory
    implements Factory<EditCircleNamePresenter> {
  private final EditCircleNameModule module;

  private final Provider<PublishSubject<MenuItem>> menuItemSubjectProvider;

  public EditCircleNameModule_ProvidePresenterFactory(
      EditCircleNameModule module, Provider<PublishSubject<MenuItem>> menuItemSubjectProvider) {
    assert module != null;
    this.module = module;
    assert menuItemSubjectProvider != null;
    this.menuItemSubjectProvider = menuItemSubjectProvider;
  }

  @Override
  public EditCircleNamePresenter get() {
    // Each call builds a new presenter object; the subject is fetched from its provider on every
    // call, which with the module's subject provider is always the same instance.
    return Preconditions.checkNotNull(
        module.createPresenter(menuItemSubjectProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EditCircleNamePresenter> create(
      EditCircleNameModule module, Provider<PublishSubject<MenuItem>> menuItemSubjectProvider) {
    return new EditCircleNameModule_ProvidePresenterFactory(module, menuItemSubjectProvider);
  }
}
