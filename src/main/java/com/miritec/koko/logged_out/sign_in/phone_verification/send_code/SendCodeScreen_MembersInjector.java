/*
 * Fills the three package-visible fields of SendCodeScreen from providers when injectMembers is
 * called. The fields are taken in the order router, presenter, interactor. When the interactor
 * provider reads SendCodeModule.getInteractor, provideRouter must already have run, and fetching
 * the router first makes sure of that.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.send_code;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SendCodeScreen_MembersInjector implements MembersInjector<SendCodeScreen> {
  private final Provider<SendCodeRouter> routerProvider;

  private final Provider<SendCodePresenter> presenterProvider;

  private final Provider<SendCodeInteractor> interactorProvider;

  public SendCodeScreen_MembersInjector(
      Provider<SendCodeRouter> routerProvider,
      Provider<SendCodePresenter> presenterProvider,
      Provider<SendCodeInteractor> interactorProvider) {
    // These asserts run only when assertions are enabled.
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<SendCodeScreen> create(
      Provider<SendCodeRouter> routerProvider,
      Provider<SendCodePresenter> presenterProvider,
      Provider<SendCodeInteractor> interactorProvider) {
    return new SendCodeScreen_MembersInjector(routerProvider, presenterProvider, interactorProvider);
  }

  @Override
  public void injectMembers(SendCodeScreen instance) {
    // A null target fails with NullPointerException before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.router = routerProvider.get();
    instance.presenter = presenterProvider.get();
    instance.interactor = interactorProvider.get();
  }
}
