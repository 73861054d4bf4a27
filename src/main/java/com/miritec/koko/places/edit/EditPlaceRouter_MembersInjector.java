/*
 * Fills EditPlaceRouter's three package-visible @Inject fields from the providers it holds. create
 * is a static factory over the same constructor. injectMembers takes one value from each provider
 * per call, so whether two routers share objects depends on how those providers are scoped.
 */
package com.miritec.koko.places.edit;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditPlaceRouter_MembersInjector implements MembersInjector<EditPlaceRouter> {
  private final Provider<EditPlaceModel> interactorProvider;

  private final Provider<EditPlaceController2> presenterProvider;

  private final Provider<EditPlacePresenter> navigatorProvider;

  public EditPlaceRouter_MembersInjector(
      Provider<EditPlaceModel> interactorProvider,
      Provider<EditPlaceController2> presenterProvider,
      Provider<EditPlacePresenter> navigatorProvider) {
    // These asserts only run when the JVM enables assertions; otherwise a null provider goes
    // unnoticed until injectMembers calls get on it.
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert navigatorProvider != null;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<EditPlaceRouter> create(
      Provider<EditPlaceModel> interactorProvider,
      Provider<EditPlaceController2> presenterProvider,
      Provider<EditPlacePresenter> navigatorProvider) {
    return new EditPlaceRouter_MembersInjector(interactorProvider, presenterProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(EditPlaceRouter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.interactor = interactorProvider.get();
    instance.presenter = presenterProvider.get();
    instance.navigator = navigatorProvider.get();
  }
}
