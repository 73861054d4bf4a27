/*
 * Fills the three package-private fields of a SignInPhoneBuilder from providers given at
 * construction. injectMembers asks each provider once per builder, in the order router, presenter,
 * listener. The listener comes last because SignInPhoneModule only creates its listener when it
 * provides the router.
 */
package com.miritec.koko.logged_out.sign_in.phone;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignInPhoneBuilder_MembersInjector implements MembersInjector<SignInPhoneBuilder> {
  private final Provider<SignInPhoneRouter> interactorProvider;

  private final Provider<SignInPhonePresenter> presenterProvider;

  private final Provider<SignInPhoneListener> listenerProvider;

  public SignInPhoneBuilder_MembersInjector(
      Provider<SignInPhoneRouter> interactorProvider,
      Provider<SignInPhonePresenter> presenterProvider,
      Provider<SignInPhoneListener> listenerProvider) {
    // These asserts only run when the JVM has assertions enabled. Otherwise a null provider shows
    // up later as a NullPointerException in injectMembers.
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert listenerProvider != null;
    this.listenerProvider = listenerProvider;
  }

  public static MembersInjector<SignInPhoneBuilder> create(
      Provider<SignInPhoneRouter> interactorProvider,
      Provider<SignInPhonePresenter> presenterProvider,
      Provider<SignInPhoneListener> listenerProvider) {
    return new SignInPhoneBuilder_MembersInjector(
        interactorProvider, presenterProvider, listenerProvider);
  }

  @Override
  public void injectMembers(SignInPhoneBuilder instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.interactor = interactorProvider.get();
    instance.presenter = presenterProvider.get();
    instance.listener = listenerProvider.get();
  }
}
