/*
 * Dagger members injector that copies one value from each of two providers into an
 * EditProfileModule's package-private interactor and presenter fields.
 */
package com.miritec.koko.edit_profile;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditProfileModule_MembersInjector
    implements MembersInjector<EditProfileModule> {
  private final Provider<EditProfileComponent> interactorProvider;

  private final Provider<EditProfilePresenter> presenterProvider;

  public EditProfileModule_MembersInjector(
      Provider<EditProfileComponent> interactorProvider,
      Provider<EditProfilePresenter> presenterProvider) {
    // These asserts only run when assertions are enabled; otherwise a null provider is stored and
    // fails later in injectMembers.
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<EditProfileModule> create(
      Provider<EditProfileComponent> interactorProvider,
      Provider<EditProfilePresenter> presenterProvider) {
    return new EditProfileModule_MembersInjector(interactorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(EditProfileModule instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the providers again, so whether two modules share one presenter depends on
    // how the providers are scoped.
    instance.interactor = interactorProvider.get();
    instance.presenter = presenterProvider.get();
  }
}
