/*
 * Fills the three package-visible fields of an EditCircleNameBuilder from providers; the builder's
 * constructor reaches this through the component's inject method. Each provider is called once per
 * injectMembers call, in a fixed order.
 */
package com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditCircleNameBuilder_MembersInjector implements MembersInjector<EditCircleNameBuilder> {
  private final Provider<EditCircleNameRouter> routerProvider;

  private final Provider<EditCircleNamePresenter> presenterProvider;

  private final Provider<EditCircleNameInteractor> interactorProvider;

  public EditCircleNameBuilder_MembersInjector(
      Provider<EditCircleNameRouter> routerProvider,
      Provider<EditCircleNamePresenter> presenterProvider,
      Provider<EditCircleNameInteractor> interactorProvider) {
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<EditCircleNameBuilder> create(
      Provider<EditCircleNameRouter> routerProvider,
      Provider<EditCircleNamePresenter> presenterProvider,
      Provider<EditCircleNameInteractor> interactorProvider) {
    return new EditCircleNameBuilder_MembersInjector(routerProvider, presenterProvider, interactorProvider);
  }

  @Override
  public void injectMembers(EditCircleNameBuilder instance) {
    // A null builder is rejected before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The order matters when these providers come from EditCircleNameModule: its getInteractor
    // returns null until createRouter has run, so the router must be resolved first for the
    // interactor lookup to succeed.
    instance.router = routerProvider.get();
    instance.presenter = presenterProvider.get();
    instance.interactor = interactorProvider.get();
  }
}
